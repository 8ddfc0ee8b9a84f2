/*
 * Three selection states: a user button, a blog button, or neither.
 */
package com.vellefen.activity;

enum BtnSelectedType {
    BtnUserSelected, BtnBlogSelected, BtnNone
}
