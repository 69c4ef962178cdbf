/*
 * Base for lexers: tokenize hands a string to the subclass through setInput and appends each token
 * from nextToken to the caller's list until null. Subclasses report the current match through
 * currentStart and currentLength, which the factory methods shift by offset.
 */
package com.melsanix.coding.parse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 词法分析器基类
 */
public abstract class Tokenizer {

    // 输入文本的起始偏移(针对部分输入的分词)
    protected int offset = 0;

    // 词法分析执行入口
    public void tokenize(String input, List<Token> tokens) {
        try {
            setInput(new StringReader(input));
            Token t;
            while ((t = nextToken()) != null) tokens.add(t);
        } catch (IOException ex) {
            // The error is only logged, and tokens collected before it stay in the list.
            Logger.getLogger(Tokenizer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    protected Token createToken(TokenType type) {
        return new Token(type, currentStart() + offset, currentLength());
    }

    // 创建子类型token
    protected Token createTypedToken(TokenType type, int t) {
        // The int subtype is narrowed to a byte, so values outside -128 to 127 wrap, e.g. 300
        // becomes 44.
        return new Token(type, currentStart() + offset, currentLength(), (byte) t);
    }

    public abstract int currentStart();

    public abstract int currentLength();

    public abstract Token nextToken() throws IOException;

    public abstract void setInput(Reader input);

}
