/*
 * Shows an exception's stack trace in a scrollable text area under a red apology line, in a
 * centred 370 by 260 window with an OK button. The two-argument constructor records the parent
 * frame and builds the window through initialize(Exception), which runs the common setup and then
 * fills the text area. It then disables the parent. The OK button, the window listener and
 * DISPOSE_ON_CLOSE all call the overridden dispose, which re-enables, refocuses and shows the
 * parent again, so the parent stays locked only while the dialog is open.
 */
package com.ixlelia.perfume.gui;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.config.Configuration;
import com.ixlelia.perfume.util.Utility;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * エラー発生時に現れるダイアログ
 * 
 */
public class PerfumeExceptionDialog extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel pnlMain = null;

	private JLabel lblMoushiwake = null;

	private JButton btnOK = null;

	private JTextArea txaExceptionContents = null;  

	private JFrame parentFrame = null;
	
	private static Log log = LogFactory.getLog(PerfumeExceptionDialog.class);
	private JScrollPane scrExceptionContents = null;
	private String defaultFont = "メイリオ";

	
	/**
	 * This is the default constructor
	 */
	public PerfumeExceptionDialog() {
		super();

		initialize();
	}

	/**
	 * コンストラクタ。
	 * @param pf 親ウインドウ（表示中は無効になる）
	 * @param e ダイアログに表示する例外。
	 */
	public PerfumeExceptionDialog(JFrame pf, Exception e) {
		super();
		
		// This is set before initialize and must be non-null, since the constructor disables it
		// right after.
		this.parentFrame = pf;

		initialize(e);

		parentFrame.setEnabled(false);
	}

	/**
	 * @return void
	 */
	private void initialize() {
		
		Configuration config = Container.getInstance().getConfig();
		this.defaultFont = config.getDisplayFont();
		
		this.setContentPane(getPnlMain());
		this.setTitle("エラーダイアログ");
		this.setBounds(new Rectangle(0, 0, 370, 260));
		this.setResizable(false);
		
		// Passing null centres the window on the screen. This runs after setBounds, so the 370 by
		// 260 size is what gets centred.
		this.setLocationRelativeTo(null);
		
		//リソース開放のために指定。
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		
	}

	/**
	 * 画面詳細を初期処理。
	 * @param e
	 */
	private void initialize(Exception e) {
		
		this.initialize();

		// The text area already exists here because initialize built the panel through getPnlMain.
		// Resetting the selection to 0 puts the caret at the start, so the trace shows from its
		// first line.
		txaExceptionContents.setText(Utility.toStackTrace(e));
		txaExceptionContents.setSelectionStart(0);
		txaExceptionContents.setSelectionEnd(0);
	}
	
	/**
	 * This method initializes pnlMain
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlMain() {
		if (pnlMain == null) {
			lblMoushiwake = new JLabel();
			lblMoushiwake.setText("申し訳ございません。エラーが発生しました。m(_ _)m");
			lblMoushiwake.setHorizontalAlignment(SwingConstants.CENTER);
			lblMoushiwake.setFont(new java.awt.Font(defaultFont,java.awt.Font.BOLD,12));
			lblMoushiwake.setForeground(java.awt.Color.red);
			lblMoushiwake.setBounds(new Rectangle(5, 5, 350, 15));
			pnlMain = new JPanel();
			pnlMain.setLayout(null);
			pnlMain.add(lblMoushiwake, null);
			pnlMain.add(getBtnOK(), null);
			// The text area must be created before the scroll pane, whose constructor reads the
			// field directly. The scroll pane then takes the text area as its view, which removes
			// it from pnlMain, since a Swing component has only one parent.
			pnlMain.add(getTxaExceptionContents(), null);
			pnlMain.add(getScrExceptionContents(), null);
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
			btnOK.setBounds(new Rectangle(130, 195, 100, 26));
			btnOK.setText("OK");
			btnOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dispose();
				}
			});
		}
		return btnOK;
	}

	/**
	 * This method initializes txaExceptionContents	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getTxaExceptionContents() {
		if (txaExceptionContents == null) {
			txaExceptionContents = new JTextArea();
			txaExceptionContents.setBounds(new Rectangle(5, 25, 350, 160));
			txaExceptionContents.setAutoscrolls(true);
			txaExceptionContents.setLineWrap(true);
			txaExceptionContents.setTabSize(4);
			txaExceptionContents.setColumns(0);
			txaExceptionContents.setRows(0);
			txaExceptionContents.setWrapStyleWord(true);
		}
		return txaExceptionContents;
	}
	
	/* (非 Javadoc)
	 * @see java.awt.Window#dispose()
	 */
	public void dispose() {
		
		log.debug("dispose");
		super.dispose();
		
		// The no-argument constructor leaves parentFrame null, so this step is skipped for it.
		if(parentFrame != null){
			parentFrame.setEnabled(true);
			parentFrame.setFocusable(true);
			parentFrame.setVisible(true);
		}
		
	}
	
	/**
	 * This method initializes scrExceptionContents	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrExceptionContents() {
		if (scrExceptionContents == null) {
			scrExceptionContents = new JScrollPane(txaExceptionContents);
			scrExceptionContents.setBounds(new Rectangle(5, 25, 350, 170));
			scrExceptionContents.setFont(new java.awt.Font(this.defaultFont,
					java.awt.Font.PLAIN, 8));
		}
		return scrExceptionContents;
	}

}
