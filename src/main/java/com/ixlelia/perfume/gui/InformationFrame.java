/*
 * Shows a read-only, word-wrapped text area and a close button in a fixed 550 by 300 window,
 * placed beside a related frame when one is given. Both constructors run initialize, which first
 * reads the display font from Container's configuration so that every component the lazy getters
 * build afterwards uses it. It then installs the panel and positions the window. Callers fill the
 * area through setMessage, which works once construction has finished, because the text area is
 * created while initialize builds the panel.
 */
package com.ixlelia.perfume.gui;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.config.Configuration;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 詳細情報ウインドウ。
 * 
 */
public class InformationFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel pnlMain = null;

	private JButton btnOK = null;

	private JTextArea txaMessage = null;  

	private JFrame baseFrame = null;
	
	private String defaultFont = "メイリオ";
	
	private static Log log = LogFactory.getLog(InformationFrame.class);
	private JScrollPane scrMessage = null;

	
	/**
	 * コンストラクタ。
	 */
	public InformationFrame() {
		super();

		initialize();
	}

	/**
	 * コンストラクタ。
	 * @param jfrm 関連画面。モーダルはなし。
	 */
	public InformationFrame(JFrame jfrm) {
		super();
		
		this.baseFrame = jfrm;

		initialize();
	}

	/**
	 * エラー詳細表示部へエラー内容を表示します。
	 * @param message
	 */
	public void setMessage(String message){
		
		this.txaMessage.setText(message);
		// Setting the caret back to offset 0 after setText keeps the scrolled view at the start of
		// the message, rather than where setText left the caret.
		txaMessage.setSelectionStart(0);
		txaMessage.setSelectionEnd(0);	
	}
	
	/**
	 * @return void
	 */
	private void initialize() {
		
		Configuration config = Container.getInstance().getConfig();
		// This is read before getPnlMain runs so the button and text area use the configured
		// family instead of the field's initial value.
		this.defaultFont = config.getDisplayFont();
		
		this.setContentPane(getPnlMain());  
		this.setTitle("詳細情報");
		this.setBounds(new Rectangle(0, 0, 550, 300));
		this.setResizable(false);
		
		//位置の特定
		// Without a related frame (the no-argument constructor) the window keeps its own place.
		if(baseFrame != null){
			// getLocationOnScreen needs the related frame to be showing on screen, or Swing throws
			// IllegalComponentStateException.
			Point mainPoint = baseFrame.getLocationOnScreen();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// The left edge goes to the related frame's right edge. If that reaches the screen
			// width, it is pulled in so this frame ends at the screen edge. Example: a frame at
			// x=900 with width 600 on a 1366 px screen gives 1500, so x becomes 1366-550=816.
			int screenW = (int)mainPoint.getX() + (int)baseFrame.getSize().getWidth();
			if(screen.width <= screenW){
				//画面右端に収める。
				screenW = screen.width - (int)this.getSize().getWidth();
			}
			int screenH = (int)mainPoint.getY();
			this.setLocation(screenW, screenH);
		}
		
		//リソース開放のために指定。
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// dispose(false) does nothing; the window is still disposed through
				// DISPOSE_ON_CLOSE, which calls the no-argument dispose.
				dispose(false);
			}
		});
		
	}

	/**
	 * This method initializes pnlMain
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlMain() {
		if (pnlMain == null) {

			pnlMain = new JPanel();
			pnlMain.setLayout(null);
			pnlMain.add(getBtnOK(), null);
			pnlMain.add(getScrMessage(), null);
		}
		return pnlMain;
	}

	/**
	 * This method initializes btnOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			btnOK.setText("閉じる（エラー発生時は再表示されます）");
			btnOK.setBounds(new Rectangle(0, 235, 542, 31));
			btnOK.setName("btnOK");
			btnOK.setFont(new java.awt.Font(defaultFont,java.awt.Font.BOLD,12));
			btnOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					//閉じるのみ
					dispose();
				}
			});
		}
		return btnOK;
	}

	/**
	 * This method initializes txaMessage	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getTxaMessage() {
		if (txaMessage == null) {
			txaMessage = new JTextArea();
			txaMessage.setAutoscrolls(true);
			txaMessage.setLineWrap(true);
			txaMessage.setTabSize(4);
			txaMessage.setColumns(0);
			txaMessage.setRows(0);
			txaMessage.setEditable(false);
			txaMessage.setFont(new java.awt.Font(defaultFont,java.awt.Font.PLAIN,10));
			txaMessage.setName("txaExceptionContents");
			txaMessage.setWrapStyleWord(true);
		}
		return txaMessage;
	}

	
	/**
	 * ウインドウを消去します。
	 * @param destroy
	 */
	public void dispose(boolean destroy){
		// Only true releases the window; false returns with no effect.
		if(destroy){
			log.debug("dispose");
			super.dispose();
		}
	}
	
	/**
	 * This method initializes scrMessage	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrMessage() {
		if (scrMessage == null) {
			// txaMessage is still null when this line runs, so the pane starts with no view. The
			// setViewportView call below creates the text area through its getter and installs it.
			scrMessage = new JScrollPane(txaMessage);
			scrMessage.setName("scrollable");
			scrMessage.setBorder(null);
			scrMessage.setBounds(new Rectangle(0, 0, 542, 235));
			scrMessage.setViewportView(getTxaMessage());
			scrMessage.setFont(new java.awt.Font(defaultFont,java.awt.Font.PLAIN,12));
		}
		return scrMessage;
	}

}
