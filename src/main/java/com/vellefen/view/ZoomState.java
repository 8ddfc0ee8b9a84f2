package com.vellefen.view;

/**
 * 缩放状态
 */
enum ZoomState {
	//没有缩放、水平缩放（因为高缩放满屏所以只有水平方向需要重新绘制）、竖直缩放（同理）
	NoneZoom, HorizontalZoom, VerticalZoom;
}
