/*
 * Shows an about box: the program version in large bold text, an HTML credits pane, and an OK
 * button that disposes the dialog. Each constructor only passes its owner, title, modality or
 * graphics configuration on to JDialog and then calls initComponents, so every variant gets the
 * same content. initComponents reads the display font and then installs the panel built by the
 * lazy getters, which take the version and the credits from Container's configuration.
 */
package com.ixlelia.perfume.gui;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.config.Configuration;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class VersionDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private JPanel pnlMain = null;
	
	private JLabel lblVersion = null;
	private JEditorPane lblAuthor = null;
	private JButton btnOK = null;
	
	private String defaultFont = "メイリオ";
	
	/**
	 * JDialog's no-argument constructor gives a modeless dialog whose owner is Swing's hidden
	 * shared frame.
	 */
	public VersionDialog() {
		initComponents();
	}
	public VersionDialog(Frame parent) {
		super(parent);
		initComponents();
	}
	public VersionDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}
	public VersionDialog(Frame parent, String title) {
		super(parent, title);
		initComponents();
	}
	public VersionDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		initComponents();
	}
	public VersionDialog(Frame parent, String title, boolean modal, GraphicsConfiguration gc) {
		super(parent, title, modal, gc);
		initComponents();
	}
	public VersionDialog(Dialog parent) {
		super(parent);
		initComponents();
	}
	public VersionDialog(Dialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}
	public VersionDialog(Dialog parent, String title) {
		super(parent, title);
		initComponents();
	}
	public VersionDialog(Dialog parent, String title, boolean modal) {
		super(parent, title, modal);
		initComponents();
	}
	public VersionDialog(Dialog parent, String title, boolean modal, GraphicsConfiguration gc) {
		super(parent, title, modal, gc);
		initComponents();
	}
	public VersionDialog(Window parent) {
		super(parent);
		initComponents();
	}
	public VersionDialog(Window parent, ModalityType modalityType) {
		super(parent, modalityType);
		initComponents();
	}
	public VersionDialog(Window parent, String title) {
		super(parent, title);
		initComponents();
	}
	public VersionDialog(Window parent, String title, ModalityType modalityType) {
		super(parent, title, modalityType);
		initComponents();
	}
	public VersionDialog(Window parent, String title, ModalityType modalityType, GraphicsConfiguration gc) {
		super(parent, title, modalityType, gc);
		initComponents();
	}

	private void initComponents() {
		Configuration config = Container.getInstance().getConfig();
		// The font is read before getPnlMain so the version label, the button and the credits
		// style all use it.
		this.defaultFont = config.getDisplayFont();
		setSize(360, 240);
		setContentPane(getPnlMain());
		setTitle("Perfume について");
		
	}
	

	/**
	 * This method initializes pnlMain	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlMain() {
		if (pnlMain == null) {
			pnlMain = new JPanel();
			pnlMain.setBounds(new Rectangle(0, 0, 350, 220));
			// Disabling a JPanel does not disable the components inside it, so the OK button still
			// responds.
			pnlMain.setEnabled(false);
			pnlMain.setLayout(null);
			pnlMain.add(getLblVersion(), null);
			pnlMain.add(getLblAuthor(), null);
			pnlMain.add(getBtnOK(), null);
		}
		return pnlMain;
	}

	/**
	 * This method initializes lblAuthor	
	 * 	
	 * @return javax.swing.JEditorPane	
	 */
	private JEditorPane getLblAuthor() {
		if (lblAuthor == null) {
			lblAuthor = new JEditorPane();
			lblAuthor.setBounds(new Rectangle(2, 58, 348, 120));
			lblAuthor.setBackground(new Color(238, 238, 238));
			lblAuthor.setForeground(new Color(51, 80, 255));
			// The content type is set before setText so the credits string is parsed as HTML
			// rather than shown as plain text.
			lblAuthor.setContentType("text/html");
			lblAuthor.setEditable(false);
			lblAuthor.setText(getAuthorInfo());
			// With opacity off, the pane paints no background of its own and the panel shows
			// through.
			lblAuthor.setOpaque(false);
			// Clicks on links in the credits are passed to HyperlinkHandler.
			lblAuthor.addHyperlinkListener(new HyperlinkHandler());
			// This runs after setText, so the credits are already in the document whose style
			// sheet it changes.
			initFont(lblAuthor);
		}
		return lblAuthor;
	}

	/**
	 * This method initializes lblVersion	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblVersion() {
		if (lblVersion == null) {
			lblVersion = new JLabel();
			lblVersion.setBounds(new Rectangle(2, 2, 350, 58));
			lblVersion.setText(getPerfumeVersion());
			lblVersion.setHorizontalAlignment(SwingConstants.CENTER);
			lblVersion.setHorizontalTextPosition(SwingConstants.CENTER);
			// VK_UNDEFINED means no mnemonic character is underlined.
			lblVersion.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			lblVersion.setVerticalAlignment(SwingConstants.TOP);
			lblVersion.setVerticalTextPosition(SwingConstants.TOP);
			// Top alignment keeps the 28 pt text at the upper edge of the 58 px label, above the
			// credits pane that starts at y=58.
			lblVersion.setFont(new java.awt.Font(defaultFont,java.awt.Font.BOLD, 28));
		}
		return lblVersion;
	}

	/**
	 * This method initializes btnOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			btnOK.setBounds(new Rectangle(266, 178, 80, 22));
			btnOK.setFont(new java.awt.Font(defaultFont,java.awt.Font.BOLD, 12));
			btnOK.setText("OK");
			btnOK.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					closeView();
				}
			});
		}
		return btnOK;
	}

	private String getAuthorInfo(){
		
		//クレジット
		return Container.getInstance().getConfig().getSpecialThanks();
		
	}
	
	private void initFont(JEditorPane editor) {
		
		try {
			// Any failure leaves the default HTML font. A document that is not an HTMLDocument
			// throws ClassCastException, and getStyleSheets returns null when no sheet is linked,
			// which makes sss.length throw; the catch below swallows both.
			HTMLDocument doc = (HTMLDocument) editor.getDocument();
			StyleSheet ss = doc.getStyleSheet();
			StyleSheet[] sss = ss.getStyleSheets();
	
			// The loop walks the linked sheets from last to first and sets the font family and a 9
			// pt size on the first one that has a body style, then returns, so at most one sheet
			// is changed.
			for (int i = sss.length - 1; i >= 0; i--) {
				Style body = sss[i].getStyle("body");
	
				if (body != null) {
					StyleConstants.setFontFamily(body, defaultFont);
					StyleConstants.setFontSize(body, 9);
					return;
				}
			}
		} catch (Exception e){
		}
	}
	
	/**
	 * パーフュームのバージョン取得
	 * @return
	 */
	private String getPerfumeVersion(){
		return "Perfume Ver." + Container.getInstance().getConfig().getVersion();
		
	}


	
	/**
	 * ダイアログを閉じます。
	 */
	private void closeView(){
		
		// This is called from the OK button and does nothing beyond disposing the dialog.
		this.dispose();
		
	}
	
}
