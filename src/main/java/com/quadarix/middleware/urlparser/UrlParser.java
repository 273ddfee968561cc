/*
 * Holds one shared chain of a local parser followed by a cloud parser, and returns the first
 * successful parse of a source URL. getInstance builds the chain, init initializes every parser
 * once with the context, and parser tries them in list order.
 */
package com.quadarix.middleware.urlparser;

import android.content.Context;
import android.util.Log;

import com.quadarix.middleware.IParseResult;
import com.quadarix.middleware.urlparser.cloundparser.CloundParser;
import com.quadarix.middleware.urlparser.localparser.LocalParser;

import java.util.ArrayList;

public class UrlParser {
    private static UrlParser instance = null;
    public static final String TAG = "UrlParser";
    ArrayList<IUrlParserAdapter> parserList = new ArrayList<IUrlParserAdapter>();
    boolean bInit = false;
    private UrlParser(){}
    /**
     * Created lazily without locking; the order added here is the order in which parser tries
     * them.
     */
    public static UrlParser getInstance(){
        if (instance == null){
            instance = new UrlParser();
            instance.parserList.add(new LocalParser());
            instance.parserList.add(new CloundParser());
        }
        return instance;
    }

    public void init(Context context) {
        // Later calls do nothing, even with a different context.
        if (bInit == false){
            for (IUrlParserAdapter parser: parserList){
                parser.init(context);
            }
            bInit = true ;
        }
    }

    public IParseResult parser(final String sourceUrl,int type){

        IParseResult firstFailed = null;
        for (IUrlParserAdapter parser: parserList){
            IParseResult result = parser.Parser(sourceUrl,type);
            // Status 0 counts as success and returns at once; otherwise the first failure is kept,
            // so the caller gets the earliest parser's error.
            if(result.getParserStatus() == 0){
                Log.i(TAG,"parser result : ==============" + result.getParserStatus());
                return result;
            }else if(firstFailed == null){
                firstFailed = result;
            }
        }
        return firstFailed;
    }
}
