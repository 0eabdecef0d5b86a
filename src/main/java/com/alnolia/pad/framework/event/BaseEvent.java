package com.alnolia.pad.framework.event;

/**
 * 
 * 【描述功能】：事件基础类
 * 【实现流程】：类里并无内容
 */
public class BaseEvent {

}
