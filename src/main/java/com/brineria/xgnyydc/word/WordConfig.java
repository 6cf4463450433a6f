package com.brineria.xgnyydc.word;

/** Settings of the word screens. */
public class WordConfig {
    /** True: a unit's words come from "words" then "exercises"; false: from the rows of "wordlist". */
    public static boolean useWordsApi = true;
}
