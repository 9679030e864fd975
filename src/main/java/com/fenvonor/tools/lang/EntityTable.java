/*
 * Converts between single characters and HTML named character references, using two lookup tables
 * filled once when the class is initialised. A static block loads a forward table from a character
 * to its bare name, such as '&' to "amp", and a reverse table from the bare name to the character;
 * both blocks list the same pairs in the same order. The char-based methods read the forward table
 * and add the '&' and ';' delimiters on output. The String-based methods first strip at most one
 * delimiter at each end through cutPreSuf and then read the reverse table. Unknown input makes the
 * boolean checks return false and makes the conversion methods throw UnknownEntityException, and
 * every member is static, with no method writing to the tables after the static block.
 */
package com.fenvonor.tools.lang;

import java.util.Hashtable;

/**
 *	Maps characters to their HTML entity names and entity names back to characters.
 */
public class EntityTable {

	/**
	 * Forward map read by isKnownEntity(char) and getEntityReplacementString; its values are bare
	 * names with no '&' or ';'. Keys are single 16-bit chars, so only characters in the Basic
	 * Multilingual Plane can have an entry, which holds for every character listed below. Lookup
	 * is exact: a plain space 0x20 or an apostrophe has no entry, while the no-break space 0xa0
	 * does.
	 */
	private static Hashtable<Character, String> theTable = new Hashtable<Character, String>();
	/**
	 * Reverse map read by isKnownEntity(String) and getEntityCharacter, keyed by the bare name
	 * that cutPreSuf leaves. String keys compare case-sensitively, so "Prime" and "prime", "ETH"
	 * and "eth", or "lArr" and "larr" reach different characters. "AMP" finds nothing even though
	 * "amp" does.
	 */
	private static Hashtable<String, Character> theReverseTable = new Hashtable<String, Character>();
	
	static {
		/*
		 * table: character to entity name
		 */
		theTable.put(new Character('\u00a0'), "nbsp");
		// The Latin-1 run is contiguous from 0xa0 through 0xff, with one name per code point and
		// no gaps. Every character in that range is therefore known, and the run ends with "yuml"
		// for 0xff.
		theTable.put(new Character('\u00a1'), "iexcl");
		theTable.put(new Character('\u00a2'), "cent");
		theTable.put(new Character('\u00a3'), "pound");
		theTable.put(new Character('\u00a4'), "curren");
		theTable.put(new Character('\u00a5'), "yen");
		theTable.put(new Character('\u00a6'), "brvbar");
		theTable.put(new Character('\u00a7'), "sect");
		theTable.put(new Character('\u00a8'), "uml");
		theTable.put(new Character('\u00a9'), "copy");
		theTable.put(new Character('\u00aa'), "ordf");
		theTable.put(new Character('\u00ab'), "laquo");
		theTable.put(new Character('\u00ac'), "not");
		theTable.put(new Character('\u00ad'), "shy");
		theTable.put(new Character('\u00ae'), "reg");
		theTable.put(new Character('\u00af'), "macr");
		theTable.put(new Character('\u00b0'), "deg");
		theTable.put(new Character('\u00b1'), "plusmn");
		theTable.put(new Character('\u00b2'), "sup2");
		theTable.put(new Character('\u00b3'), "sup3");
		theTable.put(new Character('\u00b4'), "acute");
		theTable.put(new Character('\u00b5'), "micro");
		theTable.put(new Character('\u00b6'), "para");
		theTable.put(new Character('\u00b7'), "middot");
		theTable.put(new Character('\u00b8'), "cedil");
		theTable.put(new Character('\u00b9'), "sup1");
		theTable.put(new Character('\u00ba'), "ordm");
		theTable.put(new Character('\u00bb'), "raquo");
		theTable.put(new Character('\u00bc'), "frac14");
		theTable.put(new Character('\u00bd'), "frac12");
		theTable.put(new Character('\u00be'), "frac34");
		theTable.put(new Character('\u00bf'), "iquest");
		theTable.put(new Character('\u00c0'), "Agrave");
		theTable.put(new Character('\u00c1'), "Aacute");
		theTable.put(new Character('\u00c2'), "Acirc");
		theTable.put(new Character('\u00c3'), "Atilde");
		theTable.put(new Character('\u00c4'), "Auml");
		theTable.put(new Character('\u00c5'), "Aring");
		theTable.put(new Character('\u00c6'), "AElig");
		theTable.put(new Character('\u00c7'), "Ccedil");
		theTable.put(new Character('\u00c8'), "Egrave");
		theTable.put(new Character('\u00c9'), "Eacute");
		theTable.put(new Character('\u00ca'), "Ecirc");
		theTable.put(new Character('\u00cb'), "Euml");
		theTable.put(new Character('\u00cc'), "Igrave");
		theTable.put(new Character('\u00cd'), "Iacute");
		theTable.put(new Character('\u00ce'), "Icirc");
		theTable.put(new Character('\u00cf'), "Iuml");
		theTable.put(new Character('\u00d0'), "ETH");
		theTable.put(new Character('\u00d1'), "Ntilde");
		theTable.put(new Character('\u00d2'), "Ograve");
		theTable.put(new Character('\u00d3'), "Oacute");
		theTable.put(new Character('\u00d4'), "Ocirc");
		theTable.put(new Character('\u00d5'), "Otilde");
		theTable.put(new Character('\u00d6'), "Ouml");
		theTable.put(new Character('\u00d7'), "times");
		theTable.put(new Character('\u00d8'), "Oslash");
		theTable.put(new Character('\u00d9'), "Ugrave");
		theTable.put(new Character('\u00da'), "Uacute");
		theTable.put(new Character('\u00db'), "Ucirc");
		theTable.put(new Character('\u00dc'), "Uuml");
		theTable.put(new Character('\u00dd'), "Yacute");
		theTable.put(new Character('\u00de'), "THORN");
		theTable.put(new Character('\u00df'), "szlig");
		theTable.put(new Character('\u00e0'), "agrave");
		theTable.put(new Character('\u00e1'), "aacute");
		theTable.put(new Character('\u00e2'), "acirc");
		theTable.put(new Character('\u00e3'), "atilde");
		theTable.put(new Character('\u00e4'), "auml");
		theTable.put(new Character('\u00e5'), "aring");
		theTable.put(new Character('\u00e6'), "aelig");
		theTable.put(new Character('\u00e7'), "ccedil");
		theTable.put(new Character('\u00e8'), "egrave");
		theTable.put(new Character('\u00e9'), "eacute");
		theTable.put(new Character('\u00ea'), "ecirc");
		theTable.put(new Character('\u00eb'), "euml");
		theTable.put(new Character('\u00ec'), "igrave");
		theTable.put(new Character('\u00ed'), "iacute");
		theTable.put(new Character('\u00ee'), "icirc");
		theTable.put(new Character('\u00ef'), "iuml");
		theTable.put(new Character('\u00f0'), "eth");
		theTable.put(new Character('\u00f1'), "ntilde");
		theTable.put(new Character('\u00f2'), "ograve");
		theTable.put(new Character('\u00f3'), "oacute");
		theTable.put(new Character('\u00f4'), "ocirc");
		theTable.put(new Character('\u00f5'), "otilde");
		theTable.put(new Character('\u00f6'), "ouml");
		theTable.put(new Character('\u00f7'), "divide");
		theTable.put(new Character('\u00f8'), "oslash");
		theTable.put(new Character('\u00f9'), "ugrave");
		theTable.put(new Character('\u00fa'), "uacute");
		theTable.put(new Character('\u00fb'), "ucirc");
		theTable.put(new Character('\u00fc'), "uuml");
		theTable.put(new Character('\u00fd'), "yacute");
		theTable.put(new Character('\u00fe'), "thorn");
		theTable.put(new Character('\u00ff'), "yuml");
		theTable.put(new Character('\u0192'), "fnof");
		theTable.put(new Character('\u0391'), "Alpha");
		theTable.put(new Character('\u0392'), "Beta");
		theTable.put(new Character('\u0393'), "Gamma");
		theTable.put(new Character('\u0394'), "Delta");
		theTable.put(new Character('\u0395'), "Epsilon");
		theTable.put(new Character('\u0396'), "Zeta");
		theTable.put(new Character('\u0397'), "Eta");
		theTable.put(new Character('\u0398'), "Theta");
		theTable.put(new Character('\u0399'), "Iota");
		theTable.put(new Character('\u039a'), "Kappa");
		theTable.put(new Character('\u039b'), "Lambda");
		theTable.put(new Character('\u039c'), "Mu");
		theTable.put(new Character('\u039d'), "Nu");
		theTable.put(new Character('\u039e'), "Xi");
		theTable.put(new Character('\u039f'), "Omicron");
		theTable.put(new Character('\u03a0'), "Pi");
		theTable.put(new Character('\u03a1'), "Rho");
		theTable.put(new Character('\u03a3'), "Sigma");
		theTable.put(new Character('\u03a4'), "Tau");
		theTable.put(new Character('\u03a5'), "Upsilon");
		theTable.put(new Character('\u03a6'), "Phi");
		theTable.put(new Character('\u03a7'), "Chi");
		theTable.put(new Character('\u03a8'), "Psi");
		theTable.put(new Character('\u03a9'), "Omega");
		theTable.put(new Character('\u03b1'), "alpha");
		theTable.put(new Character('\u03b2'), "beta");
		theTable.put(new Character('\u03b3'), "gamma");
		theTable.put(new Character('\u03b4'), "delta");
		theTable.put(new Character('\u03b5'), "epsilon");
		theTable.put(new Character('\u03b6'), "zeta");
		theTable.put(new Character('\u03b7'), "eta");
		theTable.put(new Character('\u03b8'), "theta");
		theTable.put(new Character('\u03b9'), "iota");
		theTable.put(new Character('\u03ba'), "kappa");
		theTable.put(new Character('\u03bb'), "lambda");
		theTable.put(new Character('\u03bc'), "mu");
		theTable.put(new Character('\u03bd'), "nu");
		theTable.put(new Character('\u03be'), "xi");
		theTable.put(new Character('\u03bf'), "omicron");
		theTable.put(new Character('\u03c0'), "pi");
		theTable.put(new Character('\u03c1'), "rho");
		theTable.put(new Character('\u03c2'), "sigmaf");
		theTable.put(new Character('\u03c3'), "sigma");
		theTable.put(new Character('\u03c4'), "tau");
		theTable.put(new Character('\u03c5'), "upsilon");
		theTable.put(new Character('\u03c6'), "phi");
		theTable.put(new Character('\u03c7'), "chi");
		theTable.put(new Character('\u03c8'), "psi");
		theTable.put(new Character('\u03c9'), "omega");
		theTable.put(new Character('\u03d1'), "thetasym");
		theTable.put(new Character('\u03d2'), "upsih");
		theTable.put(new Character('\u03d6'), "piv");
		theTable.put(new Character('\u2022'), "bull");
		theTable.put(new Character('\u2026'), "hellip");
		theTable.put(new Character('\u2032'), "prime");
		theTable.put(new Character('\u2033'), "Prime");
		theTable.put(new Character('\u203e'), "oline");
		theTable.put(new Character('\u2044'), "frasl");
		theTable.put(new Character('\u2118'), "weierp");
		theTable.put(new Character('\u2111'), "image");
		theTable.put(new Character('\u211c'), "real");
		theTable.put(new Character('\u2122'), "trade");
		theTable.put(new Character('\u2135'), "alefsym");
		theTable.put(new Character('\u2190'), "larr");
		theTable.put(new Character('\u2191'), "uarr");
		theTable.put(new Character('\u2192'), "rarr");
		theTable.put(new Character('\u2193'), "darr");
		theTable.put(new Character('\u2194'), "harr");
		theTable.put(new Character('\u21b5'), "crarr");
		theTable.put(new Character('\u21d0'), "lArr");
		theTable.put(new Character('\u21d1'), "uArr");
		theTable.put(new Character('\u21d2'), "rArr");
		theTable.put(new Character('\u21d3'), "dArr");
		theTable.put(new Character('\u21d4'), "hArr");
		theTable.put(new Character('\u2200'), "forall");
		theTable.put(new Character('\u2202'), "part");
		theTable.put(new Character('\u2203'), "exist");
		theTable.put(new Character('\u2205'), "empty");
		theTable.put(new Character('\u2207'), "nabla");
		theTable.put(new Character('\u2208'), "isin");
		theTable.put(new Character('\u2209'), "notin");
		theTable.put(new Character('\u220b'), "ni");
		theTable.put(new Character('\u220f'), "prod");
		theTable.put(new Character('\u2211'), "sum");
		theTable.put(new Character('\u2212'), "minus");
		theTable.put(new Character('\u2217'), "lowast");
		theTable.put(new Character('\u221a'), "radic");
		theTable.put(new Character('\u221d'), "prop");
		theTable.put(new Character('\u221e'), "infin");
		theTable.put(new Character('\u2220'), "ang");
		theTable.put(new Character('\u2227'), "and");
		theTable.put(new Character('\u2228'), "or");
		theTable.put(new Character('\u2229'), "cap");
		theTable.put(new Character('\u222a'), "cup");
		theTable.put(new Character('\u222b'), "int");
		theTable.put(new Character('\u2234'), "there4");
		theTable.put(new Character('\u223c'), "sim");
		theTable.put(new Character('\u2245'), "cong");
		theTable.put(new Character('\u2248'), "asymp");
		theTable.put(new Character('\u2260'), "ne");
		theTable.put(new Character('\u2261'), "equiv");
		theTable.put(new Character('\u2264'), "le");
		theTable.put(new Character('\u2265'), "ge");
		theTable.put(new Character('\u2282'), "sub");
		theTable.put(new Character('\u2283'), "sup");
		theTable.put(new Character('\u2284'), "nsub");
		theTable.put(new Character('\u2286'), "sube");
		theTable.put(new Character('\u2287'), "supe");
		theTable.put(new Character('\u2295'), "oplus");
		theTable.put(new Character('\u2297'), "otimes");
		theTable.put(new Character('\u22a5'), "perp");
		theTable.put(new Character('\u22c5'), "sdot");
		theTable.put(new Character('\u2308'), "lceil");
		theTable.put(new Character('\u2309'), "rceil");
		theTable.put(new Character('\u230a'), "lfloor");
		theTable.put(new Character('\u230b'), "rfloor");
		theTable.put(new Character('\u2329'), "lang");
		theTable.put(new Character('\u232a'), "rang");
		theTable.put(new Character('\u25ca'), "loz");
		theTable.put(new Character('\u2660'), "spades");
		theTable.put(new Character('\u2663'), "clubs");
		theTable.put(new Character('\u2665'), "hearts");
		theTable.put(new Character('\u2666'), "diams");
		// Only these four ASCII markup characters, '"', '&', '<' and '>', have entries below 0xa0.
		// '\"' and '"' are the same char literal, so this key matches the value stored under
		// "quot" in the reverse block. The apostrophe has no entry at all.
		theTable.put(new Character('\"'), "quot");
		theTable.put(new Character('&'), "amp");
		theTable.put(new Character('<'), "lt");
		theTable.put(new Character('>'), "gt");
		theTable.put(new Character('\u0152'), "OElig");
		theTable.put(new Character('\u0153'), "oelig");
		theTable.put(new Character('\u0160'), "Scaron");
		theTable.put(new Character('\u0161'), "scaron");
		theTable.put(new Character('\u0178'), "Yuml");
		theTable.put(new Character('\u02c6'), "circ");
		theTable.put(new Character('\u02dc'), "tilde");
		// The space, joiner and direction characters have no visible glyph, so
		// getEntityReplacementString turns them into readable names. The four code points 0x200c
		// to 0x200f are consecutive, so that whole span is known.
		theTable.put(new Character('\u2002'), "ensp");
		theTable.put(new Character('\u2003'), "emsp");
		theTable.put(new Character('\u2009'), "thinsp");
		theTable.put(new Character('\u200c'), "zwnj");
		theTable.put(new Character('\u200d'), "zwj");
		theTable.put(new Character('\u200e'), "lrm");
		theTable.put(new Character('\u200f'), "rlm");
		theTable.put(new Character('\u2013'), "ndash");
		theTable.put(new Character('\u2014'), "mdash");
		theTable.put(new Character('\u2018'), "lsquo");
		theTable.put(new Character('\u2019'), "rsquo");
		theTable.put(new Character('\u201a'), "sbquo");
		theTable.put(new Character('\u201c'), "ldquo");
		theTable.put(new Character('\u201d'), "rdquo");
		theTable.put(new Character('\u201e'), "bdquo");
		theTable.put(new Character('\u2020'), "dagger");
		theTable.put(new Character('\u2021'), "Dagger");
		theTable.put(new Character('\u2030'), "permil");
		theTable.put(new Character('\u2039'), "lsaquo");
		theTable.put(new Character('\u203a'), "rsaquo");
		// "euro" is the last forward entry. A character added to this block needs a matching put
		// in the reverse block; without it, getEntityReplacementString can produce a reference
		// that getEntityCharacter and isKnownEntity(String) reject.
		theTable.put(new Character('\u20ac'), "euro");
		
		/*
		 * reverse table: entity name to character
		 */
		theReverseTable.put("nbsp", new Character('\u00a0'));
		theReverseTable.put("iexcl", new Character('\u00a1'));
		theReverseTable.put("cent", new Character('\u00a2'));
		theReverseTable.put("pound", new Character('\u00a3'));
		theReverseTable.put("curren", new Character('\u00a4'));
		theReverseTable.put("yen", new Character('\u00a5'));
		theReverseTable.put("brvbar", new Character('\u00a6'));
		theReverseTable.put("sect", new Character('\u00a7'));
		theReverseTable.put("uml", new Character('\u00a8'));
		theReverseTable.put("copy", new Character('\u00a9'));
		theReverseTable.put("ordf", new Character('\u00aa'));
		theReverseTable.put("laquo", new Character('\u00ab'));
		theReverseTable.put("not", new Character('\u00ac'));
		theReverseTable.put("shy", new Character('\u00ad'));
		theReverseTable.put("reg", new Character('\u00ae'));
		theReverseTable.put("macr", new Character('\u00af'));
		theReverseTable.put("deg", new Character('\u00b0'));
		theReverseTable.put("plusmn", new Character('\u00b1'));
		theReverseTable.put("sup2", new Character('\u00b2'));
		theReverseTable.put("sup3", new Character('\u00b3'));
		theReverseTable.put("acute", new Character('\u00b4'));
		theReverseTable.put("micro", new Character('\u00b5'));
		theReverseTable.put("para", new Character('\u00b6'));
		theReverseTable.put("middot", new Character('\u00b7'));
		theReverseTable.put("cedil", new Character('\u00b8'));
		theReverseTable.put("sup1", new Character('\u00b9'));
		theReverseTable.put("ordm", new Character('\u00ba'));
		theReverseTable.put("raquo", new Character('\u00bb'));
		theReverseTable.put("frac14", new Character('\u00bc'));
		theReverseTable.put("frac12", new Character('\u00bd'));
		theReverseTable.put("frac34", new Character('\u00be'));
		theReverseTable.put("iquest", new Character('\u00bf'));
		theReverseTable.put("Agrave", new Character('\u00c0'));
		theReverseTable.put("Aacute", new Character('\u00c1'));
		theReverseTable.put("Acirc", new Character('\u00c2'));
		theReverseTable.put("Atilde", new Character('\u00c3'));
		theReverseTable.put("Auml", new Character('\u00c4'));
		theReverseTable.put("Aring", new Character('\u00c5'));
		theReverseTable.put("AElig", new Character('\u00c6'));
		theReverseTable.put("Ccedil", new Character('\u00c7'));
		theReverseTable.put("Egrave", new Character('\u00c8'));
		theReverseTable.put("Eacute", new Character('\u00c9'));
		theReverseTable.put("Ecirc", new Character('\u00ca'));
		theReverseTable.put("Euml", new Character('\u00cb'));
		theReverseTable.put("Igrave", new Character('\u00cc'));
		theReverseTable.put("Iacute", new Character('\u00cd'));
		theReverseTable.put("Icirc", new Character('\u00ce'));
		theReverseTable.put("Iuml", new Character('\u00cf'));
		theReverseTable.put("ETH", new Character('\u00d0'));
		theReverseTable.put("Ntilde", new Character('\u00d1'));
		theReverseTable.put("Ograve", new Character('\u00d2'));
		theReverseTable.put("Oacute", new Character('\u00d3'));
		theReverseTable.put("Ocirc", new Character('\u00d4'));
		theReverseTable.put("Otilde", new Character('\u00d5'));
		theReverseTable.put("Ouml", new Character('\u00d6'));
		theReverseTable.put("times", new Character('\u00d7'));
		theReverseTable.put("Oslash", new Character('\u00d8'));
		theReverseTable.put("Ugrave", new Character('\u00d9'));
		theReverseTable.put("Uacute", new Character('\u00da'));
		theReverseTable.put("Ucirc", new Character('\u00db'));
		theReverseTable.put("Uuml", new Character('\u00dc'));
		theReverseTable.put("Yacute", new Character('\u00dd'));
		theReverseTable.put("THORN", new Character('\u00de'));
		theReverseTable.put("szlig", new Character('\u00df'));
		theReverseTable.put("agrave", new Character('\u00e0'));
		theReverseTable.put("aacute", new Character('\u00e1'));
		theReverseTable.put("acirc", new Character('\u00e2'));
		theReverseTable.put("atilde", new Character('\u00e3'));
		theReverseTable.put("auml", new Character('\u00e4'));
		theReverseTable.put("aring", new Character('\u00e5'));
		theReverseTable.put("aelig", new Character('\u00e6'));
		theReverseTable.put("ccedil", new Character('\u00e7'));
		theReverseTable.put("egrave", new Character('\u00e8'));
		theReverseTable.put("eacute", new Character('\u00e9'));
		theReverseTable.put("ecirc", new Character('\u00ea'));
		theReverseTable.put("euml", new Character('\u00eb'));
		theReverseTable.put("igrave", new Character('\u00ec'));
		theReverseTable.put("iacute", new Character('\u00ed'));
		theReverseTable.put("icirc", new Character('\u00ee'));
		theReverseTable.put("iuml", new Character('\u00ef'));
		theReverseTable.put("eth", new Character('\u00f0'));
		theReverseTable.put("ntilde", new Character('\u00f1'));
		theReverseTable.put("ograve", new Character('\u00f2'));
		theReverseTable.put("oacute", new Character('\u00f3'));
		theReverseTable.put("ocirc", new Character('\u00f4'));
		theReverseTable.put("otilde", new Character('\u00f5'));
		theReverseTable.put("ouml", new Character('\u00f6'));
		theReverseTable.put("divide", new Character('\u00f7'));
		theReverseTable.put("oslash", new Character('\u00f8'));
		theReverseTable.put("ugrave", new Character('\u00f9'));
		theReverseTable.put("uacute", new Character('\u00fa'));
		theReverseTable.put("ucirc", new Character('\u00fb'));
		theReverseTable.put("uuml", new Character('\u00fc'));
		theReverseTable.put("yacute", new Character('\u00fd'));
		theReverseTable.put("thorn", new Character('\u00fe'));
		theReverseTable.put("yuml", new Character('\u00ff'));
		// Like its forward counterpart, this is the only entry between the Latin-1 names and the
		// Greek names.
		theReverseTable.put("fnof", new Character('\u0192'));
		theReverseTable.put("Alpha", new Character('\u0391'));
		theReverseTable.put("Beta", new Character('\u0392'));
		theReverseTable.put("Gamma", new Character('\u0393'));
		theReverseTable.put("Delta", new Character('\u0394'));
		theReverseTable.put("Epsilon", new Character('\u0395'));
		theReverseTable.put("Zeta", new Character('\u0396'));
		theReverseTable.put("Eta", new Character('\u0397'));
		theReverseTable.put("Theta", new Character('\u0398'));
		theReverseTable.put("Iota", new Character('\u0399'));
		theReverseTable.put("Kappa", new Character('\u039a'));
		theReverseTable.put("Lambda", new Character('\u039b'));
		theReverseTable.put("Mu", new Character('\u039c'));
		theReverseTable.put("Nu", new Character('\u039d'));
		theReverseTable.put("Xi", new Character('\u039e'));
		theReverseTable.put("Omicron", new Character('\u039f'));
		theReverseTable.put("Pi", new Character('\u03a0'));
		theReverseTable.put("Rho", new Character('\u03a1'));
		/* there is no 'Sigmaf' U+03A2 */
		theReverseTable.put("Sigma", new Character('\u03a3'));
		theReverseTable.put("Tau", new Character('\u03a4'));
		theReverseTable.put("Upsilon", new Character('\u03a5'));
		theReverseTable.put("Phi", new Character('\u03a6'));
		theReverseTable.put("Chi", new Character('\u03a7'));
		theReverseTable.put("Psi", new Character('\u03a8'));
		theReverseTable.put("Omega", new Character('\u03a9'));
		theReverseTable.put("alpha", new Character('\u03b1'));
		theReverseTable.put("beta", new Character('\u03b2'));
		theReverseTable.put("gamma", new Character('\u03b3'));
		theReverseTable.put("delta", new Character('\u03b4'));
		theReverseTable.put("epsilon", new Character('\u03b5'));
		theReverseTable.put("zeta", new Character('\u03b6'));
		theReverseTable.put("eta", new Character('\u03b7'));
		theReverseTable.put("theta", new Character('\u03b8'));
		theReverseTable.put("iota", new Character('\u03b9'));
		theReverseTable.put("kappa", new Character('\u03ba'));
		theReverseTable.put("lambda", new Character('\u03bb'));
		theReverseTable.put("mu", new Character('\u03bc'));
		theReverseTable.put("nu", new Character('\u03bd'));
		theReverseTable.put("xi", new Character('\u03be'));
		theReverseTable.put("omicron", new Character('\u03bf'));
		theReverseTable.put("pi", new Character('\u03c0'));
		theReverseTable.put("rho", new Character('\u03c1'));
		// "sigmaf" is the only name for final sigma, and the capital run above has no counterpart
		// for it.
		theReverseTable.put("sigmaf", new Character('\u03c2'));
		theReverseTable.put("sigma", new Character('\u03c3'));
		theReverseTable.put("tau", new Character('\u03c4'));
		theReverseTable.put("upsilon", new Character('\u03c5'));
		theReverseTable.put("phi", new Character('\u03c6'));
		theReverseTable.put("chi", new Character('\u03c7'));
		theReverseTable.put("psi", new Character('\u03c8'));
		theReverseTable.put("omega", new Character('\u03c9'));
		theReverseTable.put("thetasym", new Character('\u03d1'));
		theReverseTable.put("upsih", new Character('\u03d2'));
		theReverseTable.put("piv", new Character('\u03d6'));
		// "bull" closes the Greek section. From here on, most puts carry a short description of
		// their character above them.
		theReverseTable.put("bull", new Character('\u2022'));
		/* ellipsis (horizontal ellipsis = three dot leader) */
		theReverseTable.put("hellip", new Character('\u2026'));
		/* prime = minutes = feet */
		theReverseTable.put("prime", new Character('\u2032'));
		/* double prime = seconds = inches */
		theReverseTable.put("Prime", new Character('\u2033'));
		/* overline = spacing overscore */
		theReverseTable.put("oline", new Character('\u203e'));
		/* fraction slash */
		theReverseTable.put("frasl", new Character('\u2044'));
		/* script capital P = power set = Weierstrass p */
		theReverseTable.put("weierp", new Character('\u2118'));
		/* blackletter capital I = imaginary part */
		theReverseTable.put("image", new Character('\u2111'));
		/* blackletter capital R = real part symbol */
		theReverseTable.put("real", new Character('\u211c'));
		/* trademark sign */
		theReverseTable.put("trade", new Character('\u2122'));
		/* alef symbol = first transfinite cardinal */
		theReverseTable.put("alefsym", new Character('\u2135'));
		/* leftwards arrow */
		theReverseTable.put("larr", new Character('\u2190'));
		/* upwards arrow */
		theReverseTable.put("uarr", new Character('\u2191'));
		/* rightwards arrow */
		theReverseTable.put("rarr", new Character('\u2192'));
		/* downwards arrow */
		theReverseTable.put("darr", new Character('\u2193'));
		/* left right arrow */
		theReverseTable.put("harr", new Character('\u2194'));
		/* carriage return arrow */
		theReverseTable.put("crarr", new Character('\u21b5'));
		/* leftwards double arrow */
		theReverseTable.put("lArr", new Character('\u21d0'));
		/* upwards double arrow */
		theReverseTable.put("uArr", new Character('\u21d1'));
		/* rightwards double arrow */
		theReverseTable.put("rArr", new Character('\u21d2'));
		/* downwards double arrow */
		theReverseTable.put("dArr", new Character('\u21d3'));
		/* left right double arrow */
		theReverseTable.put("hArr", new Character('\u21d4'));
		// The logic names "forall" and "exist" map to 0x2200 and 0x2203; 0x2201 has no entry, so
		// the names are not a contiguous run.
		theReverseTable.put("forall", new Character('\u2200'));
		/* partial differential */
		theReverseTable.put("part", new Character('\u2202'));
		theReverseTable.put("exist", new Character('\u2203'));
		/* empty set = null set = diameter */
		theReverseTable.put("empty", new Character('\u2205'));
		/* backward difference */
		theReverseTable.put("nabla", new Character('\u2207'));
		theReverseTable.put("isin", new Character('\u2208'));
		theReverseTable.put("notin", new Character('\u2209'));
		theReverseTable.put("ni", new Character('\u220b'));
		/* n-ary product = product sign */
		/* prod is NOT the same character as U+03A0 'greek capital letter pi' though
		 * the same glyph might be used for both */
		theReverseTable.put("prod", new Character('\u220f'));
		/* n-ary summation */
		/* sum is NOT the same character as U+03A3 'greek capital letter sigma'
		 * though the same glyph might be used for both */
		theReverseTable.put("sum", new Character('\u2211'));
		/* minus sign */
		theReverseTable.put("minus", new Character('\u2212'));
		/* asterisk operator */
		theReverseTable.put("lowast", new Character('\u2217'));
		theReverseTable.put("radic", new Character('\u221a'));
		theReverseTable.put("prop", new Character('\u221d'));
		theReverseTable.put("infin", new Character('\u221e'));
		/* angle */
		theReverseTable.put("ang", new Character('\u2220'));
		theReverseTable.put("and", new Character('\u2227'));
		theReverseTable.put("or", new Character('\u2228'));
		theReverseTable.put("cap", new Character('\u2229'));
		theReverseTable.put("cup", new Character('\u222a'));
		theReverseTable.put("int", new Character('\u222b'));
		theReverseTable.put("there4", new Character('\u2234'));
		/* tilde operator = varies with = similar to */
		theReverseTable.put("sim", new Character('\u223c'));
		/* approximately equal to */
		theReverseTable.put("cong", new Character('\u2245'));
		/* almost equal to = asymptotic to */
		theReverseTable.put("asymp", new Character('\u2248'));
		// These short names hold the comparison operators: "ne" for 0x2260, "le" for 0x2264 and
		// "ge" for 0x2265. They are separate from "lt" and "gt", which map to the ASCII '<' and
		// '>' further down.
		theReverseTable.put("ne", new Character('\u2260'));
		/* identical to */
		theReverseTable.put("equiv", new Character('\u2261'));
		theReverseTable.put("le", new Character('\u2264'));
		theReverseTable.put("ge", new Character('\u2265'));
		/* subset of */
		theReverseTable.put("sub", new Character('\u2282'));
		/* superset of */
		theReverseTable.put("sup", new Character('\u2283'));
		/* not a subset of */
		theReverseTable.put("nsub", new Character('\u2284'));
		/* subset of or equal to */
		theReverseTable.put("sube", new Character('\u2286'));
		/* superset of or equal to */
		theReverseTable.put("supe", new Character('\u2287'));
		/* circled plus = direct sum */
		theReverseTable.put("oplus", new Character('\u2295'));
		/* circled times = vector product */
		theReverseTable.put("otimes", new Character('\u2297'));
		/* up tack = orthogonal to = perpendicular */
		theReverseTable.put("perp", new Character('\u22a5'));
		/* U+22C5 dot operator is the operator;
		 * U+22C5 and U+00B7 look similiar, but are different */
		theReverseTable.put("sdot", new Character('\u22c5'));
		/* left ceiling = APL upstile */
		theReverseTable.put("lceil", new Character('\u2308'));
		/* right ceiling */
		theReverseTable.put("rceil", new Character('\u2309'));
		/* left floor = APL downstile */
		theReverseTable.put("lfloor", new Character('\u230a'));
		/* right floor */
		theReverseTable.put("rfloor", new Character('\u230b'));
		/* left-pointing angle bracket = bra */
		theReverseTable.put("lang", new Character('\u2329'));
		/* right-pointing angle bracket = ket */
		theReverseTable.put("rang", new Character('\u232a'));
		/* lozenge */
		theReverseTable.put("loz", new Character('\u25ca'));
		// The four card suits are not contiguous: 0x2660, 0x2663, 0x2665 and 0x2666 are listed,
		// and the code points between them have no entries.
		theReverseTable.put("spades", new Character('\u2660'));
		/* black club suit = shamrock */
		theReverseTable.put("clubs", new Character('\u2663'));
		/* black heart suit = valentine */
		theReverseTable.put("hearts", new Character('\u2665'));
		theReverseTable.put("diams", new Character('\u2666'));
		/* quotation mark = APL quote */
		theReverseTable.put("quot", new Character('"'));
		/* ampersand */
		theReverseTable.put("amp", new Character('&'));
		/* less-than sign */
		theReverseTable.put("lt", new Character('<'));
		/* greater-than sign */
		theReverseTable.put("gt", new Character('>'));
		/* latin capital ligature oe */
		theReverseTable.put("OElig", new Character('\u0152'));
		/* latin small ligature oe */
		theReverseTable.put("oelig", new Character('\u0153'));
		/* latin capital letter s with caron */
		theReverseTable.put("Scaron", new Character('\u0160'));
		/* latin small letter s with caron */
		theReverseTable.put("scaron", new Character('\u0161'));
		/* latin capital letter y with diaeresis */
		theReverseTable.put("Yuml", new Character('\u0178'));
		/* modifier letter circumflex accent */
		theReverseTable.put("circ", new Character('\u02c6'));
		/* small tilde */
		theReverseTable.put("tilde", new Character('\u02dc'));
		/* en space */
		theReverseTable.put("ensp", new Character('\u2002'));
		/* em space */
		theReverseTable.put("emsp", new Character('\u2003'));
		/* thin space */
		theReverseTable.put("thinsp", new Character('\u2009'));
		/* zero width non-joiner */
		theReverseTable.put("zwnj", new Character('\u200c'));
		/* zero width joiner */
		theReverseTable.put("zwj", new Character('\u200d'));
		/* left-to-right mark */
		theReverseTable.put("lrm", new Character('\u200e'));
		/* right-to-left mark */
		theReverseTable.put("rlm", new Character('\u200f'));
		/* en dash */
		theReverseTable.put("ndash", new Character('\u2013'));
		/* em dash */
		theReverseTable.put("mdash", new Character('\u2014'));
		/* left single quotation mark */
		theReverseTable.put("lsquo", new Character('\u2018'));
		/* right single quotation mark */
		theReverseTable.put("rsquo", new Character('\u2019'));
		/* single low-9 quotation mark */
		theReverseTable.put("sbquo", new Character('\u201a'));
		/* left double quotation mark */
		theReverseTable.put("ldquo", new Character('\u201c'));
		/* right double quotation mark */
		theReverseTable.put("rdquo", new Character('\u201d'));
		/* double low-9 quotation mark */
		theReverseTable.put("bdquo", new Character('\u201e'));
		/* dagger */
		theReverseTable.put("dagger", new Character('\u2020'));
		/* double dagger */
		theReverseTable.put("Dagger", new Character('\u2021'));
		/* per mille sign */
		theReverseTable.put("permil", new Character('\u2030'));
		/* single left-pointing angle quotation mark */
		theReverseTable.put("lsaquo", new Character('\u2039'));
		/* single right-pointing angle quotation mark */
		theReverseTable.put("rsaquo", new Character('\u203a'));
		/* euro sign */
		theReverseTable.put("euro", new Character('\u20ac'));
	}
	
	/**
	 * Boxes the char so it can serve as a Hashtable key; Character equality is by value, so any
	 * char with the same code finds the entry. The result is true exactly for the characters the
	 * static block lists: '&' gives true and 'a' gives false. getEntityReplacementString succeeds
	 * for exactly the same characters, so a true result here means that call will not throw.
	 */
	public static boolean isKnownEntity(char theCharacter) {
		return theTable.containsKey(new Character(theCharacter));
	}
	
	/**
	 * Accepts the name with or without the surrounding '&' and ';', as cutPreSuf allows, so "&lt;"
	 * and "lt" both return true. A null argument throws NullPointerException.
	 */
	public static boolean isKnownEntity(String theEntity) {
		// The result matches whether getEntityCharacter would succeed on the same argument,
		// because both reduce the name through cutPreSuf and then look it up in the reverse table.
		return theReverseTable.containsKey(cutPreSuf(theEntity));
	}
	
	/**
	 * Returns the full reference, delimiters included, and never returns null. A character with no
	 * entry throws instead of falling back to the character itself or a numeric reference, so
	 * callers that want to pass unknown characters through must check isKnownEntity(char) first or
	 * catch the exception.
	 */
	public static String getEntityReplacementString(char theCharacter) throws UnknownEntityException {
		// Hashtable.get returns null for a missing key, and the static block never stores a null
		// value, so a null here means only that the character is unknown.
		String entity = theTable.get(new Character(theCharacter));
		if (entity != null) {
			// The table stores bare names, so the delimiters are added here; "lt" becomes "&lt;".
			return "&" + entity +	";";
		} else {
			// Integer.toHexString widens the char to int and prints lowercase hex without leading
			// zeros. 'A' therefore gives the message ending "character A (0x41)", and the hex form
			// identifies characters that print as blank or invisible in the raw part of the
			// message.
			throw new UnknownEntityException("There is no known entity string for the character " + theCharacter + " (0x" + Integer.toHexString(theCharacter) + ")");
		}
	}

	/**
	 * The name may come with or without the '&' and ';', so "&amp;" and "amp" both give '&'.
	 * Numeric references such as "&#38;" are not parsed; they reduce to "#38", which has no entry,
	 * and throw UnknownEntityException.
	 */
	public static char getEntityCharacter(String theEntity) throws UnknownEntityException {
		Character c = theReverseTable.get(cutPreSuf(theEntity));
		// As in the forward lookup, a null result can only mean the name is absent, since no
		// stored value is null.
		if (c != null) {
			// Auto-unboxing turns the non-null Character into the char return value.
			return c;
		} else {
			// The message quotes the argument as passed, before cutPreSuf ran, so a failed "&foo;"
			// is reported with its delimiters intact.
			throw new UnknownEntityException("There is no known entity string " + theEntity);
		}
	}

	// strips a leading '&' and a trailing ';'
	private static String cutPreSuf(String theString) {
		// Removes at most one '&' and at most one ';', so "&amp;", "&amp", "amp;" and "amp" all
		// give "amp", while "&&amp;" gives "&amp" and is not found. A null argument throws
		// NullPointerException from startsWith. An empty string stays empty and matches no entry.
		String aString = theString;
		// startsWith looks only at the first position, so only one '&' is removed. "&amp;" becomes
		// "amp;" here, and "&&amp;" keeps its second '&'.
		if (aString.startsWith("&"))	aString = aString.substring(1);
		// This step runs on the string left after the prefix step. "&amp;" ends as "amp", while
		// "&;" and ";" both end as an empty string. A lone "&" becomes empty in the first step and
		// then has no ';' to remove.
		if (aString.endsWith(";")) aString = aString.substring(0, aString.length()-1);
		// The result is never null for a non-null argument, because substring always returns a
		// string. An empty result reaches the reverse table as a key that no put ever stored.
		return aString;
	}
}
