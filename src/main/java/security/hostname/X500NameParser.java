/*
 * Pulls one attribute value out of a certificate subject's RFC 2253 distinguished name. findValue
 * walks the name as keyword, '=', value and separator. It calls readKeyword for each type and
 * readQuotedValue, readHexValue or readPlainValue for each value, and returns the first value
 * whose type matches case-insensitively. The readers share the cursor fields and write decoded
 * characters back into chars, so they only work in the order findValue calls them. Structural
 * errors raise IllegalStateException carrying the whole name.
 */
package security.hostname;

import javax.security.auth.x500.X500Principal;

/**
 * Parser for distinguished names in the format produced by X500Principal.getName("RFC2253").
 */
public final class X500NameParser {
    public final String dn;

    public final int length;

    /**
     * Working copy of dn that the value readers overwrite with decoded characters; findValue
     * refills it on every call.
     */
    public char[] chars;

    /**
     * Read cursor. Value readers stop it after the value and any trailing spaces, where findValue
     * expects a separator or the end.
     */
    public int position;

    public int tokenStart;

    /**
     * End of the current token. While a value is decoded it is also the write cursor into chars,
     * and it is never ahead of position.
     */
    public int tokenEnd;

    /**
     * Index where the value ended before the latest run of spaces, used to cut trailing spaces
     * off.
     */
    public int trimEnd;

    public X500NameParser(X500Principal x500Principal) {
        String name = x500Principal.getName("RFC2253");
        this.dn = name;
        this.length = name.length();
    }

    public String findValue(String attribute) {
        this.position = 0;
        this.tokenStart = 0;
        this.tokenEnd = 0;
        this.trimEnd = 0;
        // A fresh copy is needed because earlier calls rewrote chars in place.
        this.chars = this.dn.toCharArray();
        String key = this.readKeyword();
        if (key == null) {
            return null;
        } else {
            do {
                String value;
                // A keyword with nothing after it at the very end gives null, even for the
                // requested attribute.
                if (this.position == this.length) {
                    return null;
                }

                switch(this.chars[this.position]) {
                    case '"':
                        value = this.readQuotedValue();
                        break;
                    case '#':
                        value = this.readHexValue();
                        break;
                    case '+':
                    case ',':
                    case ';':
                        value = "";
                        break;
                    default:
                        value = this.readPlainValue();
                }

                // The first match wins, and later attributes are not parsed.
                if (attribute.equalsIgnoreCase(key)) {
                    return value;
                }

                if (this.position >= this.length) {
                    return null;
                }

                char ch = this.chars[this.position];
                // '+' joins the parts of a multi-valued component and is treated like ',' here.
                if (ch != ',' && ch != ';' && ch != '+') {
                    throw new IllegalStateException("Malformed DN: " + this.dn);
                }

                ++this.position;
                key = this.readKeyword();
            } while(key != null);

            throw new IllegalStateException("Malformed DN: " + this.dn);
        }
    }

    /**
     * Reads an unquoted value, copying it down to start at tokenStart with escapes decoded. An
     * escape consumes at least two characters and writes one, so the write cursor tokenEnd never
     * overtakes position.
     */
    public final String readPlainValue() {
        this.tokenStart = this.position;
        this.tokenEnd = this.tokenStart;

        while(true) {
            if (this.position >= this.length) {
                return new String(this.chars, this.tokenStart, this.tokenEnd - this.tokenStart);
            }

            char ch0 = this.chars[this.position];
            switch(ch0) {
                case ' ':
                    // Spaces are kept unless they trail the value.
                    this.trimEnd = this.tokenEnd;
                    ++this.position;
                    this.chars[this.tokenEnd++] = ' ';

                    while(this.position < this.length && this.chars[this.position] == ' ') {
                        this.chars[this.tokenEnd++] = ' ';
                        ++this.position;
                    }

                    if (this.position == this.length) {
                        return new String(this.chars, this.tokenStart, this.trimEnd - this.tokenStart);
                    }

                    // For the value text "a b ,", the space after b sets trimEnd three past
                    // tokenStart, and the comma that follows ends the value as "a b". A space
                    // followed by another character is simply kept.
                    char ch1 = this.chars[this.position];
                    if (ch1 == ',' || ch1 == '+' || ch1 == ';') {
                        return new String(this.chars, this.tokenStart, this.trimEnd - this.tokenStart);
                    }
                    break;
                case ',':
                case ';':
                case '+':
                    return new String(this.chars, this.tokenStart, this.tokenEnd - this.tokenStart);
                case '\\':
                    // readEscapedChar leaves position on the last character of the escape, hence
                    // the increment.
                    this.chars[this.tokenEnd++] = this.readEscapedChar();
                    ++this.position;
                    break;
                default:
                    this.chars[this.tokenEnd++] = ch0;
                    ++this.position;
            }
        }
    }

    /**
     * Reads an attribute type: skips leading spaces, takes characters up to '=' or a space, allows
     * spaces around '=', and leaves position on the first character of the value. It returns null
     * only when nothing but spaces remains.
     */
    public final String readKeyword() {
        while(this.position < this.length && this.chars[this.position] == ' ') {
            ++this.position;
        }

        if (this.position == this.length) {
            return null;
        } else {
            this.tokenStart = this.position;
            ++this.position;

            char ch0;
            while(this.position < this.length && (ch0 = this.chars[this.position]) != '=' && ch0 != ' ') {
                ++this.position;
            }

            // A keyword that runs to the end without '=' is malformed.
            if (this.position >= this.length) {
                throw new IllegalStateException("Unexpected end of DN: " + this.dn);
            } else {
                this.tokenEnd = this.position;
                if (this.chars[this.position] == ' ') {
                    while(this.position < this.length && (ch0 = this.chars[this.position]) != '=' && ch0 == ' ') {
                        ++this.position;
                    }

                    if (this.chars[this.position] != '=' || this.position == this.length) {
                        throw new IllegalStateException("Unexpected end of DN: " + this.dn);
                    }
                }

                ++this.position;

                while(this.position < this.length && this.chars[this.position] == ' ') {
                    ++this.position;
                }

                // Strip an "OID." prefix from the keyword.
                if (this.tokenEnd - this.tokenStart > 4 && this.chars[this.tokenStart + 3] == '.' && (this.chars[this.tokenStart] == 'O' || this.chars[this.tokenStart] == 'o') && (this.chars[this.tokenStart + 1] == 'I' || this.chars[this.tokenStart + 1] == 'i') && (this.chars[this.tokenStart + 2] == 'D' || this.chars[this.tokenStart + 2] == 'd')) {
                    // For example "oid.1.2" becomes "1.2"; the prefix is matched in either case.
                    this.tokenStart += 4;
                }

                return new String(this.chars, this.tokenStart, this.tokenEnd - this.tokenStart);
            }
        }
    }

    /**
     * Reads a value that starts on its opening double quote, decoding escapes into chars, and
     * returns the text between the quotes. Spaces after the closing quote are skipped, and a
     * missing closing quote throws.
     */
    public final String readQuotedValue() {
        this.tokenStart = ++this.position;

        for(this.tokenEnd = this.tokenStart; this.position != this.length; ++this.position) {
            char ch = this.chars[this.position];
            if (ch == '"') {
                ++this.position;

                while(this.position < this.length && this.chars[this.position] == ' ') {
                    ++this.position;
                }

                return new String(this.chars, this.tokenStart, this.tokenEnd - this.tokenStart);
            }

            if (ch == '\\') {
                this.chars[this.tokenEnd] = this.readEscapedChar();
            } else {
                this.chars[this.tokenEnd] = ch;
            }

            ++this.tokenEnd;
        }

        throw new IllegalStateException("Unexpected end of DN: " + this.dn);
    }

    /**
     * Reads a '#'-prefixed hex value up to a separator, a space or the end, and returns it
     * including '#' with hex letters lower-cased.
     */
    public final String readHexValue() {
        // Needs at least five characters from the '#' onward.
        if (this.position + 4 >= this.length) {
            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        } else {
            this.tokenStart = this.position;
            ++this.position;

            while(true) {
                if (this.position != this.length) {
                    char ch = this.chars[this.position];
                    if (ch != '+' && ch != ',' && ch != ';') {
                        if (ch == ' ') {
                            this.tokenEnd = this.position;
                            ++this.position;

                            while(this.position < this.length && this.chars[this.position] == ' ') {
                                ++this.position;
                            }
                            break;
                        }

                        if (ch >= 'A' && ch <= 'F') {
                            this.chars[this.position] = (char)(ch + 32);
                        }

                        ++this.position;
                        continue;
                    }
                }

                this.tokenEnd = this.position;
                break;
            }

            int length = this.tokenEnd - this.tokenStart;
            // The '#' plus an even number of digits gives an odd length, so "#0a1b" (5) passes and
            // "#0a1" (4) throws. Each pair then goes through readHexByte, which throws on a
            // non-hex character.
            if (length >= 5 && (length & 1) != 0) {
                byte[] encoded = new byte[length / 2];
                int p = this.tokenStart + 1;

                for(int i = 0; i < encoded.length; ++i) {
                    encoded[i] = (byte)this.readHexByte(p);
                    p += 2;
                }

                return new String(this.chars, this.tokenStart, length);
            } else {
                throw new IllegalStateException("Unexpected end of DN: " + this.dn);
            }
        }
    }

    /**
     * Decodes the two hex digits at p and p + 1 into 0 to 255; "a1" gives 10 * 16 + 1 = 161.
     */
    public final int readHexByte(int p) {
        if (p + 1 >= this.length) {
            throw new IllegalStateException("Malformed DN: " + this.dn);
        } else {
            char ch0 = this.chars[p];
            int v0;
            if (ch0 >= '0' && ch0 <= '9') {
                v0 = ch0 - 48;
            } else if (ch0 >= 'a' && ch0 <= 'f') {
                v0 = ch0 - 97 + 10;
            } else {
                if (ch0 < 'A' || ch0 > 'F') {
                    throw new IllegalStateException("Malformed DN: " + this.dn);
                }

                v0 = ch0 - 65 + 10;
            }

            char ch1 = this.chars[p + 1];
            int v1;
            if (ch1 >= '0' && ch1 <= '9') {
                v1 = ch1 - 48;
            } else if (ch1 >= 'a' && ch1 <= 'f') {
                v1 = ch1 - 97 + 10;
            } else {
                if (ch1 < 'A' || ch1 > 'F') {
                    throw new IllegalStateException("Malformed DN: " + this.dn);
                }

                v1 = ch1 - 65 + 10;
            }

            return (v0 << 4) + v1;
        }
    }

    /**
     * Called with position on the backslash. A listed special character is returned as itself;
     * anything else starts a hex-encoded UTF-8 byte. On return, position rests on the last
     * character consumed.
     */
    public final char readEscapedChar() {
        ++this.position;
        if (this.position == this.length) {
            throw new IllegalStateException("Unexpected end of DN: " + this.dn);
        } else {
            char ch = this.chars[this.position];
            switch(ch) {
                case ' ':
                case '%':
                case '\\':
                case '_':
                case '"':
                case '#':
                case '*':
                case '+':
                case ',':
                case ';':
                case '<':
                case '=':
                case '>':
                    return ch;
                default:
                    return this.readUtf8Char();
            }
        }
    }

    /**
     * Decodes one UTF-8 character written as \XX escapes. The lead byte sets how many continuation
     * escapes follow, each must have the form 10xxxxxx, and any mismatch gives '?'. "\C3\A9"
     * yields (3 << 6) + 41 = 233.
     */
    public final char readUtf8Char() {
        int first = this.readHexByte(this.position);
        ++this.position;
        if (first < 128) {
            return (char)first;
        } else {
            // Values 128 to 191 are continuation bytes and 248 upward are not lead bytes, so both
            // give '?'.
            if (first >= 192 && first <= 247) {
                int mask;
                int count;
                if (first <= 223) {
                    mask = 31;
                    count = 1;
                } else if (first <= 239) {
                    mask = 15;
                    count = 2;
                } else {
                    mask = 7;
                    count = 3;
                }

                int value = first & mask;

                for(int i = 0; i < count; ++i) {
                    ++this.position;
                    if (this.position == this.length || this.chars[this.position] != '\\') {
                        return '?';
                    }

                    ++this.position;
                    first = this.readHexByte(this.position);
                    ++this.position;
                    if ((first & 192) != 128) {
                        return '?';
                    }

                    value = (value << 6) + (first & 63);
                }

                return (char)value;
            } else {
                return '?';
            }
        }
    }
}
