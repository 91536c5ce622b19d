/*
 * Reacts only to ACTIVATED link events, ignoring hover enter and exit, and hands the link's URL to
 * the desktop browser. Any failure on the way, such as a platform without desktop support or a URL
 * that is not a valid URI, is logged at debug level with the link's description and then
 * swallowed, so the dialog stays usable.
 */
package com.ixlelia.perfume.gui;

import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens an activated link of the version dialog in the system browser.
 */
public class HyperlinkHandler implements HyperlinkListener {

	private static Log log = LogFactory.getLog(HyperlinkHandler.class);

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			return;
		}
		try {
			Desktop.getDesktop().browse(e.getURL().toURI());
		} catch (Exception ex) {
			log.debug("リンクを開けませんでした。" + e.getDescription(), ex);
		}
	}
}
