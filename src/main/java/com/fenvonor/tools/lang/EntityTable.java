package com.fenvonor.tools.lang;

import java.util.Hashtable;

/**
 *	Maps characters to their HTML entity names and entity names back to characters.
 */
public class EntityTable {

	/**
	 * Character to entity name, stored without the leading '&' and trailing ';'. Both tables are
	 * filled once in the static initializer, before any method of the class can run, and are never
	 * changed afterwards. Hashtable.put silently replaces an earlier value, so a duplicate key
	 * added below would overwrite the first mapping without any error.
	 */
	private static Hashtable<Character, String> theTable = new Hashtable<Character, String>();
	/**
	 * Reverse of theTable, filled in the same static block. Each name here must map back to the
	 * character whose entry in theTable carries that name, so adding, changing or removing an
	 * entity means editing both tables, or getEntityReplacementString and getEntityCharacter stop
	 * round-tripping. Keys compare case-sensitively, so "Agrave" and "agrave" are separate entries
	 * and "AMP" is unknown.
	 */
	private static Hashtable<String, Character> theTable_2 = new Hashtable<String, Character>();
	
	static {
		/*
		 * table: character to entity name
		 */
		theTable.put(new Character('\u00a0'), "nbsp");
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
		// Upper- and lower-case Greek names differ only in case. They can live side by side
		// because String keys compare case-sensitively.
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
		// The four markup characters sit in the same table as the named symbols, so
		// getEntityReplacementString escapes '"', '&', '<' and '>' in the same way as the others.
		// '\"' and '"' are the same char literal, matching the reverse entry for "quot".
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
		// Last forward entry. The reverse table below lists the same pairs in the same order,
		// which makes a missing counterpart easy to spot when comparing the two blocks.
		theTable.put(new Character('\u20ac'), "euro");
		
		/*
		 * reverse table: entity name to character
		 */
		theTable_2.put("nbsp", new Character('\u00a0'));
		theTable_2.put("iexcl", new Character('\u00a1'));
		theTable_2.put("cent", new Character('\u00a2'));
		theTable_2.put("pound", new Character('\u00a3'));
		theTable_2.put("curren", new Character('\u00a4'));
		theTable_2.put("yen", new Character('\u00a5'));
		theTable_2.put("brvbar", new Character('\u00a6'));
		theTable_2.put("sect", new Character('\u00a7'));
		theTable_2.put("uml", new Character('\u00a8'));
		theTable_2.put("copy", new Character('\u00a9'));
		theTable_2.put("ordf", new Character('\u00aa'));
		theTable_2.put("laquo", new Character('\u00ab'));
		theTable_2.put("not", new Character('\u00ac'));
		theTable_2.put("shy", new Character('\u00ad'));
		theTable_2.put("reg", new Character('\u00ae'));
		theTable_2.put("macr", new Character('\u00af'));
		theTable_2.put("deg", new Character('\u00b0'));
		theTable_2.put("plusmn", new Character('\u00b1'));
		theTable_2.put("sup2", new Character('\u00b2'));
		theTable_2.put("sup3", new Character('\u00b3'));
		theTable_2.put("acute", new Character('\u00b4'));
		theTable_2.put("micro", new Character('\u00b5'));
		theTable_2.put("para", new Character('\u00b6'));
		theTable_2.put("middot", new Character('\u00b7'));
		theTable_2.put("cedil", new Character('\u00b8'));
		theTable_2.put("sup1", new Character('\u00b9'));
		theTable_2.put("ordm", new Character('\u00ba'));
		theTable_2.put("raquo", new Character('\u00bb'));
		theTable_2.put("frac14", new Character('\u00bc'));
		theTable_2.put("frac12", new Character('\u00bd'));
		theTable_2.put("frac34", new Character('\u00be'));
		theTable_2.put("iquest", new Character('\u00bf'));
		theTable_2.put("Agrave", new Character('\u00c0'));
		theTable_2.put("Aacute", new Character('\u00c1'));
		theTable_2.put("Acirc", new Character('\u00c2'));
		theTable_2.put("Atilde", new Character('\u00c3'));
		theTable_2.put("Auml", new Character('\u00c4'));
		theTable_2.put("Aring", new Character('\u00c5'));
		theTable_2.put("AElig", new Character('\u00c6'));
		theTable_2.put("Ccedil", new Character('\u00c7'));
		theTable_2.put("Egrave", new Character('\u00c8'));
		theTable_2.put("Eacute", new Character('\u00c9'));
		theTable_2.put("Ecirc", new Character('\u00ca'));
		theTable_2.put("Euml", new Character('\u00cb'));
		theTable_2.put("Igrave", new Character('\u00cc'));
		theTable_2.put("Iacute", new Character('\u00cd'));
		theTable_2.put("Icirc", new Character('\u00ce'));
		theTable_2.put("Iuml", new Character('\u00cf'));
		theTable_2.put("ETH", new Character('\u00d0'));
		theTable_2.put("Ntilde", new Character('\u00d1'));
		theTable_2.put("Ograve", new Character('\u00d2'));
		theTable_2.put("Oacute", new Character('\u00d3'));
		theTable_2.put("Ocirc", new Character('\u00d4'));
		theTable_2.put("Otilde", new Character('\u00d5'));
		theTable_2.put("Ouml", new Character('\u00d6'));
		theTable_2.put("times", new Character('\u00d7'));
		theTable_2.put("Oslash", new Character('\u00d8'));
		theTable_2.put("Ugrave", new Character('\u00d9'));
		theTable_2.put("Uacute", new Character('\u00da'));
		theTable_2.put("Ucirc", new Character('\u00db'));
		theTable_2.put("Uuml", new Character('\u00dc'));
		theTable_2.put("Yacute", new Character('\u00dd'));
		theTable_2.put("THORN", new Character('\u00de'));
		theTable_2.put("szlig", new Character('\u00df'));
		theTable_2.put("agrave", new Character('\u00e0'));
		theTable_2.put("aacute", new Character('\u00e1'));
		theTable_2.put("acirc", new Character('\u00e2'));
		theTable_2.put("atilde", new Character('\u00e3'));
		theTable_2.put("auml", new Character('\u00e4'));
		theTable_2.put("aring", new Character('\u00e5'));
		theTable_2.put("aelig", new Character('\u00e6'));
		theTable_2.put("ccedil", new Character('\u00e7'));
		theTable_2.put("egrave", new Character('\u00e8'));
		theTable_2.put("eacute", new Character('\u00e9'));
		theTable_2.put("ecirc", new Character('\u00ea'));
		theTable_2.put("euml", new Character('\u00eb'));
		theTable_2.put("igrave", new Character('\u00ec'));
		theTable_2.put("iacute", new Character('\u00ed'));
		theTable_2.put("icirc", new Character('\u00ee'));
		theTable_2.put("iuml", new Character('\u00ef'));
		theTable_2.put("eth", new Character('\u00f0'));
		theTable_2.put("ntilde", new Character('\u00f1'));
		theTable_2.put("ograve", new Character('\u00f2'));
		theTable_2.put("oacute", new Character('\u00f3'));
		theTable_2.put("ocirc", new Character('\u00f4'));
		theTable_2.put("otilde", new Character('\u00f5'));
		theTable_2.put("ouml", new Character('\u00f6'));
		theTable_2.put("divide", new Character('\u00f7'));
		theTable_2.put("oslash", new Character('\u00f8'));
		theTable_2.put("ugrave", new Character('\u00f9'));
		theTable_2.put("uacute", new Character('\u00fa'));
		theTable_2.put("ucirc", new Character('\u00fb'));
		theTable_2.put("uuml", new Character('\u00fc'));
		theTable_2.put("yacute", new Character('\u00fd'));
		theTable_2.put("thorn", new Character('\u00fe'));
		theTable_2.put("yuml", new Character('\u00ff'));
		theTable_2.put("fnof", new Character('\u0192'));
		theTable_2.put("Alpha", new Character('\u0391'));
		theTable_2.put("Beta", new Character('\u0392'));
		theTable_2.put("Gamma", new Character('\u0393'));
		theTable_2.put("Delta", new Character('\u0394'));
		theTable_2.put("Epsilon", new Character('\u0395'));
		theTable_2.put("Zeta", new Character('\u0396'));
		theTable_2.put("Eta", new Character('\u0397'));
		theTable_2.put("Theta", new Character('\u0398'));
		theTable_2.put("Iota", new Character('\u0399'));
		theTable_2.put("Kappa", new Character('\u039a'));
		theTable_2.put("Lambda", new Character('\u039b'));
		theTable_2.put("Mu", new Character('\u039c'));
		theTable_2.put("Nu", new Character('\u039d'));
		theTable_2.put("Xi", new Character('\u039e'));
		theTable_2.put("Omicron", new Character('\u039f'));
		theTable_2.put("Pi", new Character('\u03a0'));
		theTable_2.put("Rho", new Character('\u03a1'));
		/* there is no 'Sigmaf' U+03A2 */
		theTable_2.put("Sigma", new Character('\u03a3'));
		theTable_2.put("Tau", new Character('\u03a4'));
		theTable_2.put("Upsilon", new Character('\u03a5'));
		theTable_2.put("Phi", new Character('\u03a6'));
		theTable_2.put("Chi", new Character('\u03a7'));
		theTable_2.put("Psi", new Character('\u03a8'));
		theTable_2.put("Omega", new Character('\u03a9'));
		theTable_2.put("alpha", new Character('\u03b1'));
		theTable_2.put("beta", new Character('\u03b2'));
		theTable_2.put("gamma", new Character('\u03b3'));
		theTable_2.put("delta", new Character('\u03b4'));
		theTable_2.put("epsilon", new Character('\u03b5'));
		theTable_2.put("zeta", new Character('\u03b6'));
		theTable_2.put("eta", new Character('\u03b7'));
		theTable_2.put("theta", new Character('\u03b8'));
		theTable_2.put("iota", new Character('\u03b9'));
		theTable_2.put("kappa", new Character('\u03ba'));
		theTable_2.put("lambda", new Character('\u03bb'));
		theTable_2.put("mu", new Character('\u03bc'));
		theTable_2.put("nu", new Character('\u03bd'));
		theTable_2.put("xi", new Character('\u03be'));
		theTable_2.put("omicron", new Character('\u03bf'));
		theTable_2.put("pi", new Character('\u03c0'));
		theTable_2.put("rho", new Character('\u03c1'));
		theTable_2.put("sigmaf", new Character('\u03c2'));
		theTable_2.put("sigma", new Character('\u03c3'));
		theTable_2.put("tau", new Character('\u03c4'));
		theTable_2.put("upsilon", new Character('\u03c5'));
		theTable_2.put("phi", new Character('\u03c6'));
		theTable_2.put("chi", new Character('\u03c7'));
		theTable_2.put("psi", new Character('\u03c8'));
		theTable_2.put("omega", new Character('\u03c9'));
		theTable_2.put("thetasym", new Character('\u03d1'));
		theTable_2.put("upsih", new Character('\u03d2'));
		theTable_2.put("piv", new Character('\u03d6'));
		theTable_2.put("bull", new Character('\u2022'));
		/* ellipsis (horizontal ellipsis = three dot leader) */
		theTable_2.put("hellip", new Character('\u2026'));
		/* prime = minutes = feet */
		theTable_2.put("prime", new Character('\u2032'));
		/* double prime = seconds = inches */
		theTable_2.put("Prime", new Character('\u2033'));
		/* overline = spacing overscore */
		theTable_2.put("oline", new Character('\u203e'));
		/* fraction slash */
		theTable_2.put("frasl", new Character('\u2044'));
		/* script capital P = power set = Weierstrass p */
		theTable_2.put("weierp", new Character('\u2118'));
		/* blackletter capital I = imaginary part */
		theTable_2.put("image", new Character('\u2111'));
		/* blackletter capital R = real part symbol */
		theTable_2.put("real", new Character('\u211c'));
		/* trademark sign */
		theTable_2.put("trade", new Character('\u2122'));
		/* alef symbol = first transfinite cardinal */
		theTable_2.put("alefsym", new Character('\u2135'));
		/* leftwards arrow */
		theTable_2.put("larr", new Character('\u2190'));
		/* upwards arrow */
		theTable_2.put("uarr", new Character('\u2191'));
		/* rightwards arrow */
		theTable_2.put("rarr", new Character('\u2192'));
		/* downwards arrow */
		theTable_2.put("darr", new Character('\u2193'));
		/* left right arrow */
		theTable_2.put("harr", new Character('\u2194'));
		/* carriage return arrow */
		theTable_2.put("crarr", new Character('\u21b5'));
		/* leftwards double arrow */
		theTable_2.put("lArr", new Character('\u21d0'));
		/* upwards double arrow */
		theTable_2.put("uArr", new Character('\u21d1'));
		/* rightwards double arrow */
		theTable_2.put("rArr", new Character('\u21d2'));
		/* downwards double arrow */
		theTable_2.put("dArr", new Character('\u21d3'));
		/* left right double arrow */
		theTable_2.put("hArr", new Character('\u21d4'));
		theTable_2.put("forall", new Character('\u2200'));
		/* partial differential */
		theTable_2.put("part", new Character('\u2202'));
		theTable_2.put("exist", new Character('\u2203'));
		/* empty set = null set = diameter */
		theTable_2.put("empty", new Character('\u2205'));
		/* backward difference */
		theTable_2.put("nabla", new Character('\u2207'));
		theTable_2.put("isin", new Character('\u2208'));
		theTable_2.put("notin", new Character('\u2209'));
		theTable_2.put("ni", new Character('\u220b'));
		/* n-ary product = product sign */
		/* prod is NOT the same character as U+03A0 'greek capital letter pi' though
		 * the same glyph might be used for both */
		theTable_2.put("prod", new Character('\u220f'));
		/* n-ary summation */
		/* sum is NOT the same character as U+03A3 'greek capital letter sigma'
		 * though the same glyph might be used for both */
		theTable_2.put("sum", new Character('\u2211'));
		/* minus sign */
		theTable_2.put("minus", new Character('\u2212'));
		/* asterisk operator */
		theTable_2.put("lowast", new Character('\u2217'));
		theTable_2.put("radic", new Character('\u221a'));
		theTable_2.put("prop", new Character('\u221d'));
		theTable_2.put("infin", new Character('\u221e'));
		/* angle */
		theTable_2.put("ang", new Character('\u2220'));
		theTable_2.put("and", new Character('\u2227'));
		theTable_2.put("or", new Character('\u2228'));
		theTable_2.put("cap", new Character('\u2229'));
		theTable_2.put("cup", new Character('\u222a'));
		theTable_2.put("int", new Character('\u222b'));
		theTable_2.put("there4", new Character('\u2234'));
		/* tilde operator = varies with = similar to */
		theTable_2.put("sim", new Character('\u223c'));
		/* approximately equal to */
		theTable_2.put("cong", new Character('\u2245'));
		/* almost equal to = asymptotic to */
		theTable_2.put("asymp", new Character('\u2248'));
		theTable_2.put("ne", new Character('\u2260'));
		/* identical to */
		theTable_2.put("equiv", new Character('\u2261'));
		theTable_2.put("le", new Character('\u2264'));
		theTable_2.put("ge", new Character('\u2265'));
		/* subset of */
		theTable_2.put("sub", new Character('\u2282'));
		/* superset of */
		theTable_2.put("sup", new Character('\u2283'));
		/* not a subset of */
		theTable_2.put("nsub", new Character('\u2284'));
		/* subset of or equal to */
		theTable_2.put("sube", new Character('\u2286'));
		/* superset of or equal to */
		theTable_2.put("supe", new Character('\u2287'));
		/* circled plus = direct sum */
		theTable_2.put("oplus", new Character('\u2295'));
		/* circled times = vector product */
		theTable_2.put("otimes", new Character('\u2297'));
		/* up tack = orthogonal to = perpendicular */
		theTable_2.put("perp", new Character('\u22a5'));
		/* U+22C5 dot operator is the operator;
		 * U+22C5 and U+00B7 look similiar, but are different */
		theTable_2.put("sdot", new Character('\u22c5'));
		/* left ceiling = APL upstile */
		theTable_2.put("lceil", new Character('\u2308'));
		/* right ceiling */
		theTable_2.put("rceil", new Character('\u2309'));
		/* left floor = APL downstile */
		theTable_2.put("lfloor", new Character('\u230a'));
		/* right floor */
		theTable_2.put("rfloor", new Character('\u230b'));
		/* left-pointing angle bracket = bra */
		theTable_2.put("lang", new Character('\u2329'));
		/* right-pointing angle bracket = ket */
		theTable_2.put("rang", new Character('\u232a'));
		/* lozenge */
		theTable_2.put("loz", new Character('\u25ca'));
		theTable_2.put("spades", new Character('\u2660'));
		/* black club suit = shamrock */
		theTable_2.put("clubs", new Character('\u2663'));
		/* black heart suit = valentine */
		theTable_2.put("hearts", new Character('\u2665'));
		theTable_2.put("diams", new Character('\u2666'));
		/* quotation mark = APL quote */
		theTable_2.put("quot", new Character('"'));
		/* ampersand */
		theTable_2.put("amp", new Character('&'));
		/* less-than sign */
		theTable_2.put("lt", new Character('<'));
		/* greater-than sign */
		theTable_2.put("gt", new Character('>'));
		/* latin capital ligature oe */
		theTable_2.put("OElig", new Character('\u0152'));
		/* latin small ligature oe */
		theTable_2.put("oelig", new Character('\u0153'));
		/* latin capital letter s with caron */
		theTable_2.put("Scaron", new Character('\u0160'));
		/* latin small letter s with caron */
		theTable_2.put("scaron", new Character('\u0161'));
		/* latin capital letter y with diaeresis */
		theTable_2.put("Yuml", new Character('\u0178'));
		/* modifier letter circumflex accent */
		theTable_2.put("circ", new Character('\u02c6'));
		/* small tilde */
		theTable_2.put("tilde", new Character('\u02dc'));
		/* en space */
		theTable_2.put("ensp", new Character('\u2002'));
		/* em space */
		theTable_2.put("emsp", new Character('\u2003'));
		/* thin space */
		theTable_2.put("thinsp", new Character('\u2009'));
		/* zero width non-joiner */
		theTable_2.put("zwnj", new Character('\u200c'));
		/* zero width joiner */
		theTable_2.put("zwj", new Character('\u200d'));
		/* left-to-right mark */
		theTable_2.put("lrm", new Character('\u200e'));
		/* right-to-left mark */
		theTable_2.put("rlm", new Character('\u200f'));
		/* en dash */
		theTable_2.put("ndash", new Character('\u2013'));
		/* em dash */
		theTable_2.put("mdash", new Character('\u2014'));
		/* left single quotation mark */
		theTable_2.put("lsquo", new Character('\u2018'));
		/* right single quotation mark */
		theTable_2.put("rsquo", new Character('\u2019'));
		/* single low-9 quotation mark */
		theTable_2.put("sbquo", new Character('\u201a'));
		/* left double quotation mark */
		theTable_2.put("ldquo", new Character('\u201c'));
		/* right double quotation mark */
		theTable_2.put("rdquo", new Character('\u201d'));
		/* double low-9 quotation mark */
		theTable_2.put("bdquo", new Character('\u201e'));
		/* dagger */
		theTable_2.put("dagger", new Character('\u2020'));
		/* double dagger */
		theTable_2.put("Dagger", new Character('\u2021'));
		/* per mille sign */
		theTable_2.put("permil", new Character('\u2030'));
		/* single left-pointing angle quotation mark */
		theTable_2.put("lsaquo", new Character('\u2039'));
		/* single right-pointing angle quotation mark */
		theTable_2.put("rsaquo", new Character('\u203a'));
		/* euro sign */
		theTable_2.put("euro", new Character('\u20ac'));
	}
	
	/**
	 * True only for the characters listed in theTable. Apart from the four markup characters, no
	 * ASCII character is known. A char holds a single UTF-16 unit, so supplementary characters can
	 * never be looked up here.
	 */
	public static boolean isKnownEntity(char theCharacter) {
		return theTable.containsKey(new Character(theCharacter));
	}
	
	/**
	 * Accepts the name with or without the surrounding '&' and ';', as cutPreSuf allows, so "&lt;"
	 * and "lt" both return true. A null argument throws NullPointerException.
	 */
	public static boolean isKnownEntity(String theEntity) {
		return theTable_2.containsKey(cutPreSuf(theEntity));
	}
	
	public static String getEntityReplacementString(char theCharacter) throws UnknownEntityException {
		String entity = theTable.get(new Character(theCharacter));
		if (entity != null) {
			// The table stores bare names, so the delimiters are added here; "lt" becomes "&lt;".
			return "&" + entity +	";";
		} else {
			// The message shows the character and its code in lowercase hex without padding, for
			// example 'A' gives "(0x41)".
			throw new UnknownEntityException("There is no known entity string for the character " + theCharacter + " (0x" + Integer.toHexString(theCharacter) + ")");
		}
	}

	/**
	 * The name may come with or without the '&' and ';', so "&amp;" and "amp" both give '&'.
	 * Numeric references such as "&#38;" are not parsed; they reduce to "#38", which has no entry,
	 * and throw UnknownEntityException.
	 */
	public static char getEntityCharacter(String theEntity) throws UnknownEntityException {
		Character c = theTable_2.get(cutPreSuf(theEntity));
		if (c != null) {
			// Unboxes the stored Character. c is non-null on this branch, so the unboxing cannot
			// throw.
			return c;
		} else {
			// The message repeats the argument as given, including any '&' and ';' that were
			// stripped for the lookup.
			throw new UnknownEntityException("There is no known entity string " + theEntity);
		}
	}

	// strips a leading '&' and a trailing ';'
	private static String cutPreSuf(String theString) {
		// Removes at most one '&' and at most one ';', so "&amp;", "&amp", "amp;" and "amp" all
		// give "amp", while "&&amp;" gives "&amp" and is not found. A null argument throws
		// NullPointerException from startsWith. An empty string stays empty and matches no entry.
		String aString = theString;
		if (aString.startsWith("&"))	aString = aString.substring(1);
		// Runs after the '&' is removed, so "&;" becomes "" rather than ";", and a lone "&" leaves
		// "" with no ';' to strip.
		if (aString.endsWith(";")) aString = aString.substring(0, aString.length()-1);
		return aString;
	}
}
