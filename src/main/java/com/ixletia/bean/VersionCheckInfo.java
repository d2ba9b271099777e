/*
 * Holds the fields of a version check result in public fields; level defaults to 0.
 */
package com.ixletia.bean;

public class VersionCheckInfo {
	public String url;
	public String link;
	public String tip;
	public int level = 0;
	public String md5;
}
