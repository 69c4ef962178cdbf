/*
 * Immutable lexical token that marks a span of edited text by kind, start offset, length and an
 * optional byte subtype. Tokens sort by position and are equal on span and kind alone, so the
 * subtype never affects ordering, equality or hashing.
 */
package com.melsanix.coding.parse;

import java.io.Serializable;

/**
 * 编辑范围中的词法单元
 */
public class Token implements Serializable, Comparable {

    // 分析单元的种类标识
    public final TokenType kind;
    // 开始位置和字符串的偏移
    public final int start;
    // 分析单元长度
    public final int length;
    // 分析单元子类型
    public final byte type;

    public Token(TokenType kind, int start, int length) {
        this.kind = kind;
        this.start = start;
        this.length = length;
        this.type = 0;
    }

    // 结束位置(不含最后一个字符之后的位置)
    public int end() {
        // Exclusive end: start 5 with length 3 gives 8, the first offset after the token.
        return start + length;
    }

    @Override
    public int compareTo(Object obj) {
        Token o = (Token) obj;
        // Earlier starts sort first; at equal starts the shorter token comes first, and kind's own
        // ordering breaks any remaining tie.
        if (start != o.start) {
            return start - o.start;
        } else if (length != o.length) {
            return length - o.length;
        } else {
            return kind.compareTo(o.kind);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Token) {
            Token o = (Token) obj;
            return start == o.start && length == o.length && kind.equals(o.kind);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Tokens that are equal under equals share a start, so hashing on start alone keeps the
        // equals contract.
        return start;
    }

    public String toString() {
        if (type == 0)
            return String.format("%s (%d, %d)", kind, start, length);
        else
            return String.format("%s (%d, %d) (%d)", kind, start, length, type);

    }

    public Token(TokenType kind, int start, int length, byte type) {
        this.kind = kind;
        this.start = start;
        this.length = length;
        this.type = type;
    }

}
