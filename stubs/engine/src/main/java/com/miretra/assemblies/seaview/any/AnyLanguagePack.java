/* Stand-in for the outside analysis engine: the language pack the generic collection names. */
package com.miretra.assemblies.seaview.any;

public class AnyLanguagePack {
}
