/*
 * Kinds of scenario field, from text inputs and selects to scanning, picture and signature.
 */
package com.ixrarel.commons.pojo.easycase.type;

public enum EScenarioFieldType {
	TEXTFIELD,
	TEXTAREA,
	SELECT,
	BUTTONS,
	SCANNING_GS1,
	SCANNING_OTHER,
	SCANNING_MODEL,
	PICTURE,
	SIGNATURE,
	QUANTITY,

	_SEPARATOR,
	_TEXT,;
}
