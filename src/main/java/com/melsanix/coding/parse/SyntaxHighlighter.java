/*
 * Splits C source into tokens for colouring. setInput reads the whole input into a string. Each
 * nextToken call skips white space, marks the token's start and advances pos past the token, so
 * currentStart and currentLength describe the token just returned. Kinds are chosen from the first
 * character and a few lookaheads, and no state is kept between tokens except the position.
 */
package com.melsanix.coding.parse;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * C 语言词法分析器: statements, types, preprocessor lines, string and char literals and comments;
 * white space gets no token.
 */
public class SyntaxHighlighter extends Tokenizer {

    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "if", "else", "for", "while", "do", "switch", "case", "default", "break", "continue",
            "return", "goto", "sizeof", "typedef"));

    /**
     * Storage classes and qualifiers such as const and static are in this set, so they are
     * coloured like int.
     */
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList(
            "int", "char", "void", "short", "long", "float", "double", "signed", "unsigned", "bool",
            "_Bool", "struct", "union", "enum", "const", "static", "extern", "auto", "register",
            "volatile", "inline", "restrict"));

    private String text = "";
    private int pos, start;

    public void highlight(String text, List<Token> tokens) {
        tokenize(text, tokens);
    }

    @Override
    public int currentStart() {
        return start;
    }

    @Override
    public int currentLength() {
        return pos - start;
    }

    @Override
    public void setInput(Reader input) {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        try {
            while ((n = input.read(buffer)) != -1) sb.append(buffer, 0, n);
        } catch (IOException e) {
            // a StringReader does not fail
        }
        text = sb.toString();
        // pos is reset so that a second input is scanned from its start.
        pos = 0;
    }

    @Override
    public Token nextToken() throws IOException {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        if (pos >= text.length()) return null;
        start = pos;
        char c = text.charAt(pos);
        if (text.startsWith("//", pos)) {
            skipToLineEnd();
            return createToken(TokenType.COMMENT);
        }
        if (text.startsWith("/*", pos)) {
            int end = text.indexOf("*/", pos + 2);
            // An unclosed block comment runs to the end of the text.
            pos = end < 0 ? text.length() : end + 2;
            return createToken(TokenType.COMMENT);
        }
        if (c == '"' || c == '\'') {
            // an unterminated literal ends with its line
            pos++;
            while (pos < text.length() && text.charAt(pos) != c && text.charAt(pos) != '\n') {
                // A backslash skips the next character, so an escaped quote does not end the
                // literal.
                pos += text.charAt(pos) == '\\' ? 2 : 1;
            }
            // A backslash as the last character can push pos one past the end, which min clamps. A
            // closing quote is included in the token; a line break is not.
            pos = Math.min(text.length(), pos < text.length() && text.charAt(pos) == c ? pos + 1 : pos);
            return createToken(TokenType.STRING);
        }
        // A '#' counts only when nothing but spaces comes before it on its line; the whole rest of
        // the line, such as <stdio.h>, becomes one KEYWORD2 token.
        if (c == '#' && atLineStart()) {
            skipToLineEnd();
            return createToken(TokenType.KEYWORD2);
        }
        if (Character.isLetter(c) || c == '_') {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
            String word = text.substring(start, pos);
            return createToken(KEYWORDS.contains(word) ? TokenType.KEYWORD
                    : TYPES.contains(word) ? TokenType.TYPE : TokenType.IDENTIFIER);
        }
        // Letters and dots are taken too, so 0x1F, 1.5f and 10L are each a single NUMBER token.
        if (Character.isDigit(c)) {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            return createToken(TokenType.NUMBER);
        }
        // Any other character is a one-character OPERATOR.
        pos++;
        return createToken(TokenType.OPERATOR);
    }

    private void skipToLineEnd() {
        int end = text.indexOf('\n', pos);
        pos = end < 0 ? text.length() : end;
    }

    private boolean atLineStart() {
        int i = start - 1;
        while (i >= 0 && text.charAt(i) != '\n' && Character.isWhitespace(text.charAt(i))) i--;
        return i < 0 || text.charAt(i) == '\n';
    }
}
