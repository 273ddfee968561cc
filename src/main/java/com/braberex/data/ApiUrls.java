/*
 * Holds the server addresses the app calls: a mutable base for the log requests and fixed
 * endpoints for channel lists and the version file.
 */
package com.braberex.data;

public class ApiUrls {

	public static String baseUrl = "http://log.tvstream.example/live/";
    public static String channelsUrl(){
        return "http://data.tvstream.example/?service=DataService.getchannels";
    }
    public static String liveVersionUrl(){
        return "http://live.tvstream.example/data/livever.json";
    }
    public static String liveChannelsUrl(){
        return "http://data.tvstream.example/?service=DataService.getlivechannels";
    }
}
