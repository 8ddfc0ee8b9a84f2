/*
 * Lists movement directions: horizontal, vertical, none, or both.
 */
package com.vellefen.activity;

enum MoveState {
	horizontal, vertical, none, both
}
