package com.melsanix.coding.parse;

/**
 * 词法单元的种类; the first five are coloured by the editor.
 */
public enum TokenType {
    /**
     * IDENTIFIER, NUMBER and OPERATOR stay uncoloured, as typedCodeIsColouredByKind checks.
     */
    KEYWORD, TYPE, KEYWORD2, STRING, COMMENT, IDENTIFIER, NUMBER, OPERATOR
}
