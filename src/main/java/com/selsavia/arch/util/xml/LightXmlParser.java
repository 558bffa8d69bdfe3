/*
 * Reads XML in a single pass and reports each element to LightXmlHandler callbacks instead of
 * building a tree. A constructor either fills readBuf from a Reader or takes a String's chars
 * whole. parse then runs parseRoot, which skips comments and at most one processing instruction,
 * recurses through parseElement for the elements, and finally closes the reader. Only nextChar and
 * seekChar move the cursor; they advance pos, count lines and refill readBuf. Names accumulate in
 * tokenBuf, text and attribute values in valueBuf, and attributes in one reused SimpleMap, so each
 * instance carries mutable state for a single parse.
 */
package com.selsavia.arch.util.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

/**
 * 轻量级XML解析器。
 */
@SuppressWarnings({"rawtypes", "unchecked", "resource"})
public final class LightXmlParser {
    // These are the entity names that replaceEntity matches; a match at index i appends
    // REPLACE_VALS[i], so the two arrays are read by the same index.
    private static final String[] REPLACE_KEYS = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };
    private static final char[] REPLACE_VALS = {};
    private static final char EOF = (char)0xffffffff;
    // The tables are indexed by char and only reach 'z'; for higher chars the lookup methods catch
    // the index error and answer false.
    private static final boolean[] VALID_NAME_CHAR = new boolean['z' + 1];
    private static final boolean[] VALID_NAME_START = new boolean['z' + 1];
    private final Reader reader;
    private final char[] readBuf;
    // pos is the next index in readBuf, base is the absolute input offset of readBuf[0], and line
    // is the 1-based line count used in error messages.
    private int pos, base, line = 1;
    private char current = EOF;
    // Both buffers start at 255 chars and double when full; Str objects keep pointing into
    // whichever array was current when they were made.
    private final Buf valueBuf = new Buf(255), tokenBuf = new Buf(255);
    // Holds an entity name between '&' and ';'; a tenth char is rejected before it could overflow
    // the 10 slots.
    private final char[] replaceBuf = new char[10];
    // It is cleared before each tag's attributes are read, so a handler must copy any values it
    // needs after start() returns.
    private final SimpleMap attributes = new SimpleMap();
    // Fragments for error messages, plus the default stream charset at index 8.
    private static String[] strings = { //
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))};

    static {
        // Names may contain letters, digits, '_', '.' and ':', but may only start with a letter or
        // '_'.
        VALID_NAME_CHAR['_'] = VALID_NAME_CHAR['.'] = true;
        VALID_NAME_START['_'] = true;
        VALID_NAME_CHAR[':'] = true;
        for (int c = 'A'; c <= 'Z'; c++)
            VALID_NAME_START[c] = VALID_NAME_CHAR[c] = true;
        for (int c = 'a'; c <= 'z'; c++)
            VALID_NAME_START[c] = VALID_NAME_CHAR[c] = true;
        for (int c = '0'; c <= '9'; c++)
            VALID_NAME_CHAR[c] = true;
    }

    // ==================
    // 公共静态方法和API
    // ==================

    /**
     * 初始化解析器。
     * 
     * @param reader, 包含XML文本的读入器/字符串读入器/文件读入器
     */
    public LightXmlParser(Reader reader) throws IOException {
        this.reader = reader;
        // The buffer holds 8192 chars, and fillBuffer loads the first chunk now so that nextChar
        // can begin at pos 0.
        readBuf = new char[8192];
        fillBuffer();
    }

    /**
     * 初始化解析器。
     * 
     * @param stream, XML文本输入流
     * @param encoding, 流编码
     */
    public LightXmlParser(InputStream stream, String encoding) throws IOException {
        this(new InputStreamReader(stream, encoding));
    }

    /**
     * 初始化解析器。
     * 
     * @param stream, XML文本输入流
     */
    public LightXmlParser(InputStream stream) throws IOException {
        this(stream, strings[8]);
    }

    /**
     * 初始化解析器。
     * 
     * @param xml, 包含XML文本的字符串
     */
    public LightXmlParser(String xml) {
        // The whole string becomes the buffer and reader stays null, which tells nextChar and
        // seekChar that running past the end means end of input rather than a refill.
        readBuf = xml.toCharArray();
        reader = null;
    }

    /**
     * 初始化解析器。
     * 
     * @param f, 包含XML文本的文件
     */
    public LightXmlParser(File f) throws IOException {
        this(new FileInputStream(f));
    }

    /**
     * 初始化解析器。
     * 
     * @param f, 包含XML文本的文件
     * @param autoDetect, false表示普通解析，true表示自动识别是否gzip压缩
     */
    public LightXmlParser(File f, boolean autoDetect) throws IOException {
        // isGzip opens the file to check its first two bytes and closes it again; the file is then
        // opened a second time for the real read.
        this(autoDetect && isGzip(f) ? new GZIPInputStream(new FileInputStream(f)) : new FileInputStream(f));
    }

    /**
     * 执行解析过程，解析后会关闭读入器。 使用时必须为每一个遇到的元素提供一个处理器。
     * 
     * @param reader, XML文本读入器/字符串读入器/文件读入器
     * @param handler, 用于处理除了根元素之外的所有元素
     * 
     * @return 从处理器解析出来的对象
     */
    public static Object parse(Reader reader, LightXmlHandler handler) throws IOException, XMLFormatException {
        return new LightXmlParser(reader).parse(handler);
    }

    /**
     * 执行解析过程，解析后会关闭读入器。 使用时必须为每一个遇到的元素提供一个处理器。
     * 
     * @param stream, XML文本输入流
     * @param encoding, 流编码
     * @param handler, 用于处理除了根元素之外的所有元素
     * 
     * @return 从处理器解析出来的对象
     */
    public static Object parse(InputStream stream, String encoding, LightXmlHandler handler) throws IOException,
        XMLFormatException {
        return new LightXmlParser(stream, encoding).parse(handler);
    }

    /**
     * 执行解析过程，解析后会关闭读入器。
     * 
     * @param stream, XML文本输入流
     * @param handler, 用于处理除了根元素之外的所有元素
     * 
     * @return 从处理器解析出来的对象
     */
    public static Object parse(InputStream stream, LightXmlHandler handler) throws IOException, XMLFormatException {
        return new LightXmlParser(stream).parse(handler);
    }

    /**
     * 执行解析过程。 若发生错误抛出异常。
     * 
     * @param xml, 包含XML文本的字符串
     * @param handler, 用于处理除了根元素之外的所有元素
     * 
     * @return 从处理器解析出来的对象
     */
    public static Object parse(String xml, LightXmlHandler handler) throws IOException, XMLFormatException {
        return new LightXmlParser(xml).parse(handler);
    }

    /**
     * 执行解析过程。 若发生错误抛出异常。
     * 
     * @param f, 包含XML文本的文件
     * @param handler, 用于处理除了根元素之外的所有元素
     * 
     * @return 从处理器解析出来的对象
     */
    public static Object parse(File f, LightXmlHandler handler) throws IOException, XMLFormatException {
        return new LightXmlParser(f).parse(handler);
    }

    /**
     * 执行解析过程。 若发生错误抛出异常。
     * 
     * @param f, 包含XML文本的文件
     * @param autoDetect, false表示普通文本解析，true表示自动识别压缩文件
     * @param handler, 用于处理除了根元素之外的所有元素
     * 
     * @return 从处理器解析出来的对象
     */
    public static Object parse(File f, boolean autoDetect, LightXmlHandler handler) throws IOException, XMLFormatException {
        return new LightXmlParser(f, autoDetect).parse(handler);
    }

    /**
     * 执行解析过程。<br/>
     * 
     * @return 解析出来的对象
     */
    public Object parse(LightXmlHandler handler) throws IOException, XMLFormatException {
        // The finally block closes the reader even when parsing throws, so an instance cannot
        // parse twice.
        try {
            return parseRoot(handler);
        } finally {
            close();
        }
    }

    /**
     * 关闭读入器。
     */
    public void close() {
        try {
            // Any exception is swallowed, including the NullPointerException raised for String
            // input, where reader is null.
            reader.close();
        } catch (Exception ex) {}
    }

    // =================
    // 语法分析器
    // =================

    /**
     * xml-decl := '<' '?'   ...   '?' '>'
     */
    private Object parseRoot(LightXmlHandler h) throws IOException, XMLFormatException {
        // start records that a processing instruction was already seen, so a second one is an
        // error.
        boolean start = false;
        // Each prolog item must start with '<' after nothing but whitespace: '<!' is a comment,
        // '<?' is a processing instruction, and anything else is left in current as the first char
        // of the root element's name.
        for (;;) {
            if (!seekChar('<'))
                throw error(strings[18]);
            nextChar();
            if (current == '!') {
                readComment(true);
                continue;
            }
            if (current != '?')
                break;
            if (start)
                throw error(strings[17]);
            start = true;
            skipPI();
        }
        // The root handler receives start(null, null), then the elements, and its end(null) result
        // is what parse returns.
        if (h != null)
            h.start(null, null);
        parseElement(h);
        return (h) != null ? h.end(null) : null;
    }

    /**
     * attrs := attr*
     * <p>
     * 属性的值必须加引号，根据特殊的xml规范完成引号的检测
     * <p>
     * element := ']]>' data | '<![CDATA[' data ']]>' | '<' fqn attrs '/>' | '<' fqn attrs '>' element* data
     * '</' fqn '>'
     * <p>
     * 如果没有用户提供的handler参数就跳过这个元素
     * <p>
     * 跳过所有子元素和属性的值，但检测并检查结构
     * <p>
     * 元素可能会忽略tag前的一些字符串
     * <p>
     * 以下存储在valueBuf中：在CDATA内的标签内容，或者一般文本中的文本
     */
    private void parseElement(LightXmlHandler h) throws IOException, XMLFormatException {
        // These mark where the closing name and the element's text begin in tokenBuf and valueBuf,
        // so the name comparison and the value() slice exclude earlier content.
        int startToken = -1, startValue = -1;
        // Each pass parses one sibling element; the loop at the bottom either breaks to start the
        // next sibling or returns on the parent's '</' or at end of input.
        for (;;) {
            if (!isValidNameStart(current))
                throw error(strings[7] + current + strings[13]);
            // The tag name fills tokenBuf from index 0; attribute names and the closing name are
            // appended after it.
            tokenBuf.reset();
            valueBuf.reset();
            tokenBuf.append(current);
            while (isValidNameChar(nextChar()))
                tokenBuf.append(current);
            String tag = tokenBuf.toString();
            // A null child handler means this element's own events are not reported, but its
            // syntax is still checked.
            LightXmlHandler child = (h != null) ? h.handlerFor(tag) : null;

            // 属性读入
            attributes.clear();
            if (isWhitespace(current)) {
                // Attribute values are stored only when some handler could see them.
                boolean skip = h == null && child == null;
                do {
                    readAttribute(skip);
                } while (isWhitespace(current));
            }

            // 调用子元素的开始事件
            if (child != null)
                child.start(tag, attributes);

            // 如果是自闭合的标签则响应end事件
            if (current == '/') {
                // For '/>' the parent receives value() with a null buffer and, when a child
                // handler exists, the result of its end().
                if (nextChar() != '>')
                    throw error(strings[4] + current + "");
                if (h != null) {
                    h.value(tag, attributes, null, 0, 0);
                    if (child != null)
                        h.child(tag, child.end(tag));
                }
            }

            // 获取值和子元素
            else if (current == '>') {
                // skip means only leading whitespace has been read so far; isTag means a child
                // element follows; hasText means text, an entity or CDATA was seen; isEscape and
                // escLen track an '&...;' in progress; isClose means '</' came right after the
                // whitespace.
                boolean skip = true, isTag = false, hasText = false, isEscape = false, isClose = false;
                int escLen = 0;
                startValue = valueBuf.length;

                for (;;) {
                    nextChar();
                    // Leading whitespace is kept in valueBuf until the first other char decides
                    // between a child element, a comment, CDATA or text.
                    if (skip) {
                        if (isWhitespace(current)) {
                            valueBuf.append(current);
                            continue;
                        }
                        if (current == '<') {
                            isTag = true;
                            nextChar();
                            if (current == '!') {
                                nextChar();
                                if (current == '-') {
                                    // A comment met before any content is dropped, and the loop
                                    // stays in leading-whitespace mode.
                                    readComment(false);
                                    continue;
                                }
                                if (current != '[')
                                    throw error(strings[4] + current + "");
                                hasText = true;
                                isTag = false;
                                // CDATA goes into valueBuf, and the following nextChar moves past
                                // its '>' so that the text branch below handles what comes next.
                                readCData();
                                nextChar();
                            }
                        } else
                            isTag = false;
                        skip = false;
                    }
                    if (!skip) {
                        if (isTag && current == '/') {
                            // 没有子元素的空标签
                            isTag = false;
                            isClose = true;
                        }
                        // 获取子元素
                        if (isTag) {
                            // Recurses with the child handler as the parent; the call returns
                            // after reading this element's '</', so the closing name is checked
                            // after this loop.
                            parseElement(child);
                            if (h == null || child == null)
                                break;
                            // An element with children gets no value() call; only the child
                            // handler's end result is passed up.
                            h.child(tag, child.end(tag));
                            break;
                        }

                        // 在所有子元素后获取数据
                        if (isClose || current == '<') {
                            if (isEscape)
                                throw error(strings[4] + current + strings[16]);
                            if (current == '<') {
                                nextChar();
                                if (current == '!') {
                                    hasText = true;
                                    nextChar();
                                    readCData();
                                    continue;
                                } else if (current != '/')
                                    throw error(strings[4] + current + "");
                            }
                            // cdata或跟着子元素
                            startToken = tokenBuf.length;
                            while (isValidNameChar(nextChar()))
                                tokenBuf.append(current);
                            if (current != '>')
                                throw error(strings[4] + current + "");
                            if (!areEqual(tag, tokenBuf.chars, startToken, tokenBuf.length - startToken))
                                throw error(strings[15] + tokenBuf.toString() + strings[14] + tag + "");
                            if (h != null) {
                                // The slice holds the leading whitespace, the text and the
                                // resolved entities, in order.
                                h.value(tag, attributes, valueBuf.chars, startValue, valueBuf.length - startValue);
                                // When text was seen, the child handler's end() is not called
                                // here.
                                if (!hasText && child != null)
                                    h.child(tag, child.end(tag));
                            }
                            break;
                        }

                        // 转义
                        if (isEscape) {
                            if (current == ';') {
                                // replaceEntity appends the replacement for the collected name to
                                // valueBuf.
                                replaceEntity(escLen);
                                isEscape = false;
                                escLen = 0;
                                continue;
                            }
                            replaceBuf[escLen++] = current;
                            // Entity names can be at most 9 chars long; the tenth char raises an
                            // error.
                            if (escLen > 9)
                                throw error(strings[12] + new String(replaceBuf, 0, escLen) + '\"');
                            continue;
                        }
                        if (current == '&') {
                            isEscape = true;
                            hasText = true;
                            continue;
                        }

                        // 数据获取
                        if (!hasText && (!isWhitespace(current)))
                            hasText = true;
                        // Whitespace between words is kept, because only the leading run was
                        // handled separately.
                        valueBuf.append(current);
                    }
                }
            }

            // 如果是只有值的标签
            if (current == '/') {
                // For an element with children, the recursive call leaves current on the '/' of
                // this element's close tag; the name is read and matched here.
                startToken = tokenBuf.length;
                while (isValidNameChar(nextChar()))
                    tokenBuf.append(current);
                if (current != '>')
                    throw error(strings[4] + current + "");
                if (!areEqual(tag, tokenBuf.chars, startToken, tokenBuf.length - startToken))
                    throw error(strings[15] + tokenBuf.toString() + strings[14] + tag + "");
            }

            // 下一个标签或返回父级
            for (;;) {
                // Looks for the next '<' across whitespace: '</' or end of input returns to the
                // caller, '<!' comments are skipped, and any other char starts the next sibling.
                if (!seekChar('<'))
                    return;
                if (nextChar() == '/')
                    return; // 向上一级
                if (current != '!')
                    break;
                readComment(true);
            }
        }
    }

    /**
     * 读取CDATA段，例如“he said："what's up?"”。 之后不会推进空格。
     */
    private void readCData() throws IOException, XMLFormatException {
        // The && chain stops at the first char that does not match, so the error message shows
        // that char.
        if (current != '[' || nextChar() != 'C' || nextChar() != 'D' || nextChar() != 'A' || nextChar() != 'T' || nextChar() != 'A'
            || nextChar() != '[')
            throw error(strings[4] + current + "");
        // state counts pending ']' chars; ']]>' ends the section, and unmatched brackets are
        // written back first, so 'a]b' appends 'a', then ']' and 'b' when 'b' arrives in state 1.
        for (int state = 0;;) {
            nextChar();
            if (state == 0) {
                if (current == ']') {
                    state = 1;
                    continue;
                }
            } else if (state == 1) {
                if (current == ']') {
                    state = 2;
                    continue;
                }
                valueBuf.append(']');
                state = 0;
            } else if (state == 2) {
                if (current == '>')
                    return;
                valueBuf.append(']');
                state = 0;
                valueBuf.append(']');
            }
            valueBuf.append(current);
        }
    }

    /**
     * 读取注释。
     */
    private void readComment(boolean prepared) throws IOException, XMLFormatException {
        // prepared means current is '!' and both dashes are still unread; a caller that already
        // consumed the first '-' passes false.
        if (prepared && nextChar() != '-')
            throw error(strings[7] + current + strings[6]);
        if (nextChar() != '-')
            throw error(strings[7] + current + strings[6]);
        // state counts consecutive '-': '--' then '>' ends the comment, while '--' followed by any
        // other char goes back to state 0.
        for (int state = 0;;) {
            nextChar();
            if (state == 0) {
                if (current == '-')
                    state = 1;
                continue;
            }
            if (state == 1) {
                if (current == '-')
                    state = 2;
                else
                    state = 0;
                continue;
            }
            if (state == 2) {
                if (current == '>')
                    break;
                state = 0;
                continue;
            }
        }
    }

    /**
     * 略过XML处理指令。不推进空格。
     */
    private void skipPI() throws IOException, XMLFormatException {
        // Reads up to the next '?', rejecting any '<' or '>' before it, and then requires '>'.
        while (nextChar() != '?')
            if (current == '<' || current == '>')
                throw error(strings[7] + current + strings[19]);
        if (nextChar() != '>')
            throw error(strings[20]);
    }

    /**
     * 属性值必须用双引号包夹。 例如“a="hello &lt;world&gt;"”。 跳过空白字符。
     */
    private void readAttribute(boolean skip) throws IOException, XMLFormatException {
        // After whitespace, '/' or '>' means there are no more attributes; that char stays in
        // current for parseElement.
        while (isWhitespace(nextChar()))
            ;
        if (current == '/' || current == '>')
            return;
        if (!isValidNameStart(current))
            throw error(strings[4] + current + "");
        // The attribute name is appended after the tag name in tokenBuf, starting at start.
        int start = tokenBuf.length;
        tokenBuf.append(current);
        while (isValidNameChar(nextChar()))
            tokenBuf.append(current);
        // The name must be followed directly by '="', so a = "1" fails at the space.
        if (current != '=' || nextChar() != '\"')
            throw error(strings[4] + current + strings[11] + new Str(tokenBuf, start) + "");
        Str value = readAttributeValue(skip);
        // The key and value are Str slices of tokenBuf and valueBuf; later appends after those
        // buffers are reset can overwrite their chars.
        if (!skip)
            attributes.put(new Str(tokenBuf, start), value);
        // Moves past the closing quote so that parseElement's do-while loop sees whitespace, '/'
        // or '>'.
        nextChar();
    }

    /**
     * 属性值用双引号夹包，例如“a="hello &lt;world&gt;"”。 不得跳过空白字符。
     */
    private Str readAttributeValue(boolean skip) throws IOException, XMLFormatException {
        boolean isEscape = false;
        int escLen = 0;
        int start = valueBuf.length;
        for (;;) {
            nextChar();
            // A newline, '<' or '>' is never allowed in a value, and '"' is not allowed inside an
            // entity.
            if (current == '\n' || current == '<' || current == '>')
                throw error(strings[2]);
            if (!isEscape) {
                if (current == '\"')
                    break;
                if (current == '&') {
                    isEscape = true;
                    continue;
                }
                valueBuf.append(current);
                continue;
            }
            if (current == '\"')
                throw error(strings[2]);
            if (current == ';') {
                isEscape = false;
                // An '&;' with no name is rejected.
                if (escLen == 0)
                    throw error(strings[2]);
                replaceEntity(escLen);
                escLen = 0;
                continue;
            }
            replaceBuf[escLen++] = current;
            if (escLen > 9)
                throw error(strings[12] + new String(replaceBuf, 0, escLen) + '\"');
        }
        // The chars are appended to valueBuf even when skip is set; only the Str wrapper is left
        // out.
        return skip ? null : new Str(valueBuf, start);
    }

    /**
     * 在字符串中替换字符串表达式。 结果存放在valueBuf中。
     */
    private void replaceEntity(int escLen) throws XMLFormatException {
        if (escLen == 0)
            throw error(strings[0]);
        // The numeric form is parsed as decimal only, so '&#169;' gives char 169 while '&#xA9;'
        // throws; the cast keeps the low 16 bits of larger numbers.
        if (replaceBuf[0] == '#') {
            // 数字转义，例如"&#169;"
            if (escLen == 1)
                throw error(strings[2]);
            try {
                // current serves as scratch space here; callers continue with nextChar, which
                // overwrites it.
                current = (char)Integer.parseInt(new String(replaceBuf, 1, escLen - 1));
            } catch (NumberFormatException ex) {
                throw error(strings[1] + new String(replaceBuf, 1, escLen - 1) + "");
            }
            valueBuf.append(current);
            return;
        }
        boolean replaced = false;
        // Names are matched exactly and case-sensitively; an unmatched name is an error.
        for (int i = 0; i < REPLACE_KEYS.length; i++)
            if (areEqual(REPLACE_KEYS[i], replaceBuf, 0, escLen)) {
                valueBuf.append(REPLACE_VALS[i]);
                replaced = true;
                break;
            }
        if (!replaced)
            throw error(strings[3] + new String(replaceBuf, 0, escLen) + "");
    }

    // =========================
    // 私有帮助方法
    // =========================

    /**
     * 大小写敏感的字符串比较
     */
    private static boolean areEqual(String ref, char[] name, int nameoffset, int namelen) {
        // Compares a String with a char slice without allocating; a length mismatch returns false
        // before any chars are compared.
        if (ref.length() != namelen)
            return false;
        for (int i = 0; i < namelen; i++)
            if (ref.charAt(i) != name[nameoffset + i])
                return false;
        return true;
    }

    // =========================
    // Char handlers
    // =========================

    /**
     * 对于空白字符串返回True： ' ' == 32 '\n' == 10 '\t' == 9 '\r' == 13
     */
    private static boolean isWhitespace(char c) {
        // The first test rejects every char above space with a single comparison before the four
        // equality checks.
        return c <= ' ' && (c == ' ' || c == '\n' || c == '\t' || c == '\r');
    }

    /**
     * Not (optimally), but exhaustively.
     * 
     * @param c, the character
     * 
     * @return true, 对于有效命名的字符
     */
    private static boolean isValidNameChar(char c) {
        try {
            // Chars beyond 'z' fall past the table, and the caught exception makes them invalid,
            // so non-ASCII names are rejected.
            return VALID_NAME_CHAR[c];
        } catch (ArrayIndexOutOfBoundsException ex) {
            return false;
        }
    }

    /**
     * Not (optimally), but exhaustively.
     * 
     * @param c, the character
     * 
     * @return true, 若c是元素名称的有效起始字符
     */
    private static boolean isValidNameStart(char c) {
        try {
            return VALID_NAME_START[c];
        } catch (ArrayIndexOutOfBoundsException ex) {
            return false;
        }
    }

    // ===================
    // File Handling
    // ===================

    /**
     * 给定文件是否是gzipped
     */
    private static boolean isGzip(File f) throws IOException {
        byte[] signature = new byte[] {
            0x1f, (byte)0x8b
        };
        InputStream strm = new FileInputStream(f);
        try {
            byte[] buf = new byte[2];
            // Compares the first two bytes with the gzip magic number; a file shorter than two
            // bytes leaves zeros in buf, which do not match.
            strm.read(buf, 0, buf.length);
            if (buf[0] != signature[0] || buf[1] != signature[1])
                return false;
            return true;
        } finally {
            strm.close();
        }
    }

    /**
     * 填充读入缓存区。现在可以保证读入器在缓存区后是线性的。
     */
    private void fillBuffer() throws IOException {
        // Keeps base equal to the absolute offset of readBuf[0]: once a buffer has been consumed,
        // base grows by its length, while the first fill (pos 0) leaves it at 0.
        if (pos > 0)
            base += readBuf.length;
        pos = 0;
        int off = 0;
        // Reads until the buffer is full or the reader ends, retrying short reads; at end of input
        // EOF is stored right after the last char, so nextChar meets it instead of stale data.
        while (true) {
            int len = reader.read(readBuf, off, readBuf.length - off);
            if (len < 0) {
                readBuf[off] = EOF;
                return;
            }
            off += len;
            if (off == readBuf.length)
                return;
        }
    }

    /**
     * 读取下一个字符到current变量。
     */
    private char nextChar() throws IOException, XMLFormatException {
        try {
            // A '\r' is dropped by reading the next char in its place, so '\r\n' becomes '\n'.
            current = readBuf[pos++];
            if (current == '\r')
                current = readBuf[pos++]; // 跳过0xD无法全部兼容
        } catch (ArrayIndexOutOfBoundsException ex) {
            // For String input, running out of chars means the input ended early; otherwise the
            // buffer is refilled and the read retried.
            if (reader == null)
                throw error(strings[5]);
            fillBuffer();
            return nextChar();
        }
        if (current == '\n')
            line += 1;
        // Reaching EOF in nextChar always throws; only seekChar treats end of input as a normal
        // result.
        if (current == EOF)
            throw error(strings[5]);
        return current;
    }

    /**
     * 跳过空白字符搜索给定char。如果找到指定的字符返回true，否则返回false。
     */
    private boolean seekChar(char c) throws IOException, XMLFormatException {
        try {
            for (;;) {
                // '\r' is not dropped here, but it counts as whitespace and is simply skipped.
                current = readBuf[pos++];
                if (current == c)
                    return true;
                if (current == '\n')
                    line += 1;
                if (current == EOF)
                    return false;
                if (!isWhitespace(current))
                    throw error(strings[4] + current + "");
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Without a reader, running out of chars reports "not found" instead of throwing.
            if (reader == null)
                return false;
            fillBuffer();
            return seekChar(c);
        }
    }

    /**
     * 创建XML格式异常。
     */
    private XMLFormatException error(String msg) {
        // col is the absolute offset of the char just read, so base 8192 and pos 5 give 8196; the
        // exception's index receives base.
        int col = base + Math.max(pos - 1, 0);
        return new XMLFormatException(msg + strings[10] + line + strings[9] + col + "", line, base);
    }

    /**
     * 将常量字符串转换为常量字符数组。
     * 
     * @param input, 在class文件中不能被混淆的字符串。
     * @return 返回字符数组。
     */
    private static char[] toChars(String input) {
        char[] ca = input.toCharArray();
        // This is the first step for one-char constants only; decode then XORs every char with a
        // key chosen by its position modulo 5.
        if (ca.length == 1)
            ca[0] = (char)(ca[0] ^ 0x76);
        return ca;
    }

    /**
     * 解码字符数组。
     * 
     * @param input, 经过编码的字符数组。
     * @return 解码后的字符串。
     */
    private static String decode(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    input[i] = (char)(input[i] ^ 0x24);
                    break;
                case 1:
                    input[i] = (char)(input[i] ^ 0x30);
                    break;
                case 2:
                    input[i] = (char)(input[i] ^ 0x58);
                    break;
                case 3:
                    input[i] = (char)(input[i] ^ 0x13);
                    break;
                default:
                    input[i] = (char)(input[i] ^ 0x76);
                    break;
            }
        }
        return new String(input).intern();
    }

    // ========================================
    // 公共内部类：Exception, Attributes
    // ========================================

    /**
     * 在输入文本中为遇到的任何错误抛出异常。
     */
    @SuppressWarnings("serial")
    public static final class XMLFormatException extends Exception {
        /**
         * line is the 1-based line of the error, and index is the value error() passes in, which
         * is base.
         */
        private final int line, index;

        public XMLFormatException(String message, int line, int index) {
            super(message);
            this.line = line;
            this.index = index;
        }

        public XMLFormatException(String message, int line, int index, Throwable e) {
            super(message, e);
            this.line = line;
            this.index = index;
        }

        public int getLine() {
            return line;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * 为每个元素封装属性。
     */
    public interface Attributes {
        /**
         * 获取属性的数量。
         * 
         * @return 属性的数量。
         */
        int size();

        /**
         * 判断属性集合是否为空。
         */
        boolean isEmpty();

        /**
         * 通过键值获取属性。
         * 
         * @param key, 键值。
         * @return String 属性字符串。
         */
        String getValue(String key);

        /**
         * 遍历属性集合。
         * 
         * @return 返回集合。
         */
        Iterator keys();
    }

    // ========================================
    // 私有内部类：Attributes的实现，StringBuffer
    // ========================================

    /**
     * 简单的String映射基于链表。
     */
    private static final class SimpleMap implements Attributes {
        /**
         * count is the number of pairs in use; pairs beyond count stay linked so that later puts
         * reuse them.
         */
        private int count = 0;
        private final Pair root = new Pair();
        /**
         * last is the most recently filled pair, and put writes after it.
         */
        private Pair last = root;
        private static String[] strings = { //
            decode(toChars("")),
            decode(toChars(""))};

        public int size() {
            return count;
        }

        public boolean isEmpty() {
            return count == 0;
        }

        @Override
        public String getValue(String key) {
            // Searches the first count pairs in order, and Str.equals compares their chars with
            // the String key; with duplicate attribute names the first one wins.
            Pair r = root;
            for (int i = 0; i < count; i++) {
                if (r.key.equals(key))
                    return r.value.toString();
                r = r.next;
            }
            return null;
        }

        public Iterator keys() {
            return new Iterator() {
                private static String[] strings = { //
                    decode(toChars("")),
                    decode(toChars(""))};
                // Walks the next links from root; remove always throws.
                private Pair p = root;

                public void remove() {
                    throw new RuntimeException(strings[1]);
                }

                public boolean hasNext() {
                    return (count > 0 && p != null);
                }

                public Object next() {
                    if (!hasNext())
                        throw new RuntimeException(strings[0]);
                    Pair t = p;
                    p = p.next;
                    return t.key.toString();
                }

                // Uses the same two-step scheme as the outer class, with this class's own key
                // values.
                private static char[] toChars(String input) {
                    char[] ca = input.toCharArray();
                    if (ca.length == 1)
                        ca[0] = (char)(ca[0] ^ 0x64);
                    return ca;
                }

                private static String decode(char[] input) {
                    for (int i = 0, len = input.length; i < len; i++) {
                        switch (i % 5) {
                            case 0:
                                input[i] = (char)(input[i] ^ 0x6d);
                                break;
                            case 1:
                                input[i] = (char)(input[i] ^ 0x6d);
                                break;
                            case 2:
                                input[i] = (char)(input[i] ^ 0x27);
                                break;
                            case 3:
                                input[i] = (char)(input[i] ^ 0x6b);
                                break;
                            default:
                                input[i] = (char)(input[i] ^ 0x64);
                                break;
                        }
                    }
                    return new String(input).intern();
                }
            };
        }

        /**
         * Resets only the counters; the pairs stay in the list for reuse.
         */
        private void clear() {
            count = 0;
            last = root;
        }

        private void put(Str key, Str value) {
            // The first put after clear fills root; later puts reuse an existing next pair or link
            // a new one.
            if (count++ == 0) {
                root.key = key;
                root.value = value;
                return;
            }
            if (last.next == null)
                last.next = new Pair();
            last = last.next;
            last.key = key;
            last.value = value;
        }

        @Override
        public String toString() {
            if (isEmpty())
                return strings[1];
            // Builds {k=v...} with strings[0] between entries; an empty map returns strings[1].
            StringBuffer b = new StringBuffer();
            b.append('{');
            Pair r = root;
            for (int i = 0; i < count; i++) {
                if (i > 0)
                    b.append(strings[0]);
                b.append(r.key).append('=').append(r.value);
                r = r.next;
            }
            b.append('}');
            return b.toString();
        }

        private static char[] toChars(String input) {
            char[] ca = input.toCharArray();
            if (ca.length == 1)
                ca[0] = (char)(ca[0] ^ 0x57);
            return ca;
        }

        private static String decode(char[] input) {
            for (int i = 0, len = input.length; i < len; i++) {
                switch (i % 5) {
                    case 0:
                        input[i] = (char)(input[i] ^ 0x32);
                        break;
                    case 1:
                        input[i] = (char)(input[i] ^ 0x61);
                        break;
                    case 2:
                        input[i] = (char)(input[i] ^ 0x1a);
                        break;
                    case 3:
                        input[i] = (char)(input[i] ^ 0x1f);
                        break;
                    default:
                        input[i] = (char)(input[i] ^ 0x57);
                        break;
                }
            }
            return new String(input).intern();
        }
    }

    // A node of SimpleMap's linked list, whose key and value are Str slices.
    private static final class Pair {
        private Str key, value;
        private Pair next;
    }

    // A growable char array: length is the fill level, and reset only zeroes it, so old chars stay
    // until they are overwritten.
    private static final class Buf {
        private char[] chars;
        private int length;
        private int capacity;

        private Buf(int capacity) {
            chars = new char[capacity];
            this.capacity = capacity;
        }

        private void reset() {
            length = 0;
        }

        /**
         * Writes first and grows only when the index fails: capacity doubles, for example from 255
         * to 510, and the old contents are copied.
         */
        private void append(char c) {
            try {
                chars[length] = c;
            } catch (ArrayIndexOutOfBoundsException iobex) {
                capacity *= 2;
                char[] a = new char[capacity];
                System.arraycopy(chars, 0, a, 0, chars.length);
                chars = a;
                chars[length] = c;
            }
            length++;
        }

        @Override
        public String toString() {
            return new String(chars, 0, length);
        }
    }

    private static final class Str {
        private final char[] c;
        private final int offset, len;
        private String cached;

        /**
         * Takes the slice from offset to the buffer's length at creation and keeps the array
         * itself, so a later growth of the Buf leaves this slice unchanged.
         */
        private Str(Buf buf, int offset) {
            c = buf.chars;
            this.offset = offset;
            len = buf.length - offset;
        }

        @Override
        public String toString() {
            // The String is built on the first call and reused afterwards.
            if (cached == null)
                cached = new String(c, offset, len);
            return cached;
        }

        @Override
        public boolean equals(Object o) {
            // Any argument that is not a String fails the cast with ClassCastException.
            String s = (String)o;
            if (len != s.length())
                return false;
            for (int i = 0, j = offset; i < s.length(); i++, j++)
                if (s.charAt(i) != c[j])
                    return false;
            return true;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
