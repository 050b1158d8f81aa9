/*
 * Three modes: drawing an image, erasing an image, or neither.
 */
package com.hp.hp15c15;

enum DrawMode {
	DrawImage,
	EraseImage,
	None
};
