/*
 * Three public mutable string fields, all null until assigned, with no logic.
 */
package com.miretra.plugins.maven.goals;

public class ClasspathEntry {
  public String kind;
  public String path;
  public String module;
}
