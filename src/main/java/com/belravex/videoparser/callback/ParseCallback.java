/*
 * Defines the callback through which parse results reach the caller, together with the result and
 * error codes it carries.
 */
package com.belravex.videoparser.callback;

import com.belravex.videoparser.model.MediaInfo;

public interface ParseCallback {
    /**
     * In VideoParser's calls, reference is always the URL first given to parse.
     */
    public void onParseResult(ParseResult result, ParseError code, MediaInfo mediaInfo, String reference);
    public static enum ParseResult {
        PARSE_OK(1L), PARSE_FAILED(0L);
        private final long code;
        ParseResult(long code) {
            this.code = code;
        }
        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }
    public static enum ParseError {
        /**
         * Codes run in order from 300100; for example, ERROR_PARSER_LUANOTREADY gives 300111 from
         * both getCode and toString.
         */
        ERROR_PARSER_NOERROR(300100L),  // no error;
        ERROR_PARSER_UNKOWN(300101L),
        ERROR_PARSER_TIMEOUT(300102L),
        ERROR_PARSER_RULE(300103L),
        ERROR_PARSER_IO(300104L),
        ERROR_PARSER_FORBIDDEN(300105L),
        ERROR_PARSER_UNSUPPORT(300106L),
        ERROR_PARSER_INIT_FAIL(300107L),
        ERROR_PARSER_LUA(300108L),
        ERROR_PARSER_RUNTIME(300109L),
        ERROR_PARSER_NOVALIDLUAVM(300110L),
        ERROR_PARSER_LUANOTREADY(300111L),
        ERROR_PARSER_NOTFOUND(300112L);
        private final long code;
        ParseError(long code) {
            this.code = code;
        }
        public long getCode() {
            return this.code;
        }
        @Override
        public String toString() {
            return String.valueOf(code);
        }
    }
}
