/*
 * An empty class that only declares itself a LanguagepackDetails implementation.
 */
package com.miretra.plugins.sonar;

public class GenericLanguagepackDetail implements LanguagepackDetails {
}
