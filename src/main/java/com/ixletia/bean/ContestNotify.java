package com.ixletia.bean;

/**
 * The contest reminder carries the same title, message and flag as ExamNotify.
 */
public class ContestNotify extends ExamNotify {
}
