package com.fenrazo.common.listeners;

/**
 * 标记类接口
 */
public interface Marker {
}
