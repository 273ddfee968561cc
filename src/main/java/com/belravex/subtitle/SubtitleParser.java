/*
 * Contract for subtitle parsers: a stream goes in and a list of entries comes out.
 */
package com.belravex.subtitle;

import java.io.InputStream;
import java.util.ArrayList;

//定义一个字幕解析器接口，解析字幕数据
interface SubtitleParser {
  ArrayList<SubtitleEntry> parse(InputStream is);
}
