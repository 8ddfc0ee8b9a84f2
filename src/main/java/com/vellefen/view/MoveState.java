/*
 * Which part of the crop box a touch grabbed: a corner or the interior.
 */
package com.vellefen.view;

/**
 * 选择框拖动状态
 */
enum MoveState{
	LeftTop,RightTop,LeftBottom,RightBottom,Center;
}
