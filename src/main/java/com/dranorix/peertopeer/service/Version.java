/*
 * Holds the middleware version numbers; major 3 and build 310 are readable through static getters.
 */
package com.dranorix.peertopeer.service;

public class Version
{
  private static String versionName = "3.0.10";//在中间件版本号
  private static  int major =3;//大版本
  private static  int build =310;//小版本

  public static int getMajor(){
      return major;
  }
  
  public static int getBuild(){
      return build;
  }
}
