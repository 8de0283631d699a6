/* Stand-in for the outside analysis engine: the language pack the .NET collection names. */
package com.miretra.assemblies.seaview.cli;

public class NLanguagePack {
}
