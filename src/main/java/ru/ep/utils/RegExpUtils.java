package ru.ep.utils;

/**
 * Вспомогательные методы для работы с регулярными выражениями.
 *
 */
public class RegExpUtils {

  public static char escape = '\\';
  /**
   * Mask wildcards, matched by index with regexpReplacement: '*' and '%' match any run of
   * characters, '?' and '_' match one character. Both arrays must keep the same length and order.
   */
  public static char[] specSymbols = new char[]{'*', '?', '%', '_'};
  private static String[] regexpReplacement = new String[]{".*", ".", ".*", "."};
  private static char[] regexpSpecSymbols = new char[]{'\\', '.', '[', ']',
      '^', '$', '(', ')', '|', '+', '{', '}', '*', '?'};

  /**
   * Вернуть позицию символа в массиве.
   *
   * @param chars массив
   * @param ch ch
   * @return позиция символа или -1
   */
  public static int indexOf(char[] chars, char ch) {
    int index = -1;
    // Stops at the first match.
    for (int i = 0; index == -1 && i < chars.length; i++) {
      if (chars[i] == ch) {
        index = i;
      }
    }
    return index;
  }

  /**
   * Преобразовать маску в регулярное выражение.
   *
   * @param mask mask
   * @return String
   */
  public static String convertMaskToRegexp(String mask) {
    // "a*b_c.d" becomes "a.*b.c\.d". A backslash before a wildcard gives that wildcard as a
    // literal character, so "50\%" matches the text "50%".
    StringBuffer regexpTemplate = new StringBuffer();
    char[] chars = mask.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char ch = chars[i];
      int indexSpecSymbol = indexOf(specSymbols, ch);
      if (indexSpecSymbol >= 0) {
        regexpTemplate.append(regexpReplacement[indexSpecSymbol]);
      } else {
        char appends = ch;
        if (ch == escape && i + 1 < chars.length) {
          char nextCh = chars[i + 1];
          if (indexOf(specSymbols, nextCh) >= 0) {
            appends = nextCh;
            i++;
          }
        }
        // Characters with regex meaning are escaped. '%' and '_' are not listed because they never
        // reach this point.
        if (indexOf(regexpSpecSymbols, appends) >= 0) {
          regexpTemplate.append("\\");
        }
        regexpTemplate.append(appends);
      }
    }
    return regexpTemplate.toString();
  }

}
