/*
 * Tests of SyntaxHighlighter. The lex helper turns each token into "KIND:text" using its start and
 * end() offsets, so tests compare both the kind and the exact span.
 */
package com.melsanix.coding.parse;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SyntaxHighlighterTest {
  private static List<String> lex(String code) {
    List<Token> tokens = new ArrayList<>();
    new SyntaxHighlighter().highlight(code, tokens);
    List<String> out = new ArrayList<>();
    for (Token t : tokens) out.add(t.kind + ":" + code.substring(t.start, t.end()));
    return out;
  }

  @Test
  public void unterminatedLiteralsEndWithTheirLineOrTheText() {
    // An unclosed string stops at its newline, so x on the next line is lexed on its own.
    assertEquals(List.of("STRING:\"abc", "IDENTIFIER:x"), lex("\"abc\nx"));
    // An unclosed block comment runs to the end of the text and swallows "int b;".
    assertEquals(List.of("IDENTIFIER:a", "COMMENT:/* open\nint b;"), lex("a /* open\nint b;"));
  }

  @Test
  public void escapedQuotesStayInsideTheLiteral() {
    assertEquals(List.of("STRING:\"a\\\"b\"", "OPERATOR:;"), lex("\"a\\\"b\";"));
    assertEquals(List.of("STRING:'\\''", "IDENTIFIER:c"), lex("'\\'' c"));
  }

  @Test
  public void keywordsCountOnlyAsWholeWords() {
    // "interval" and "form" start with "int" and "for" but stay identifiers; int is a TYPE and for
    // a KEYWORD.
    assertEquals(List.of("IDENTIFIER:interval", "IDENTIFIER:form", "TYPE:int", "KEYWORD:for"),
        lex("interval form int for"));
  }

  @Test
  public void preprocessorLinesStartTheirLineAndEndAtIt() {
    // A # counts as a directive only when it is first on its line, after any spaces, as "  #endif"
    // shows. A # in mid-line is an OPERATOR.
    assertEquals(List.of("KEYWORD2:#define N 1", "IDENTIFIER:a", "OPERATOR:#", "IDENTIFIER:b", "KEYWORD2:#endif"),
        lex("#define N 1\na # b\n  #endif"));
  }
}
