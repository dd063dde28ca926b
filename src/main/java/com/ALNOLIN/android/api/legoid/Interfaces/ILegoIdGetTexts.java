/*
 * Receives the texts as a map keyed by name, or a failure message.
 */
package com.alnolin.android.api.legoid.Interfaces;

import java.util.HashMap;

/**
 * Observer of the texts look-up.
 */
public interface ILegoIdGetTexts {

	public void LEGOIdGetTextsIsReady(HashMap<String, Object> texts);

	public void LEGOIdGetTextsFailed(String errorMessage);
}
