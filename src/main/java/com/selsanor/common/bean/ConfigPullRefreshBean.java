package com.selsanor.common.bean;

/**
 * 下拉刷新的配置信息
 */
public class ConfigPullRefreshBean {

}
