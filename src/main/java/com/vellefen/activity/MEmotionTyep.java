/*
 * Package-private enum with exactly two constants, pic and txt.
 */
package com.vellefen.activity;

enum MEmotionTyep {
    pic, txt;
}
