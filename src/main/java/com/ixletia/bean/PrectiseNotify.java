/*
 * Subtype of ExamNotify that adds no members, so it only gives instances a distinct type.
 */
package com.ixletia.bean;

public class PrectiseNotify extends ExamNotify{
}
