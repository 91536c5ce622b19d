/*
 * Builds a fixed-size window telling the user that processing is under way, with an OK button that
 * closes it. The constructor calls initialize, which installs the panel from getPnlMain. That
 * getter creates every label and, through the other lazy getters, the progress bar and both
 * buttons, adding them all to one null-layout panel. The progress bar, the count row, the table
 * label and the cancel button start hidden, leaving only the message and OK visible.
 */
package com.ixlelia.perfume.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * 処理中ウインドウ
 * 
 */
public class GoDialog extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel pnlMain = null;
	
	private JLabel lblMessage = null;
	private JProgressBar prbProgress = null;
	private JLabel lblCount = null;
	private JLabel lblTotal = null;
	private JLabel lblSlash = null;
	private JLabel lblTable = null;
	private JButton btnOK = null;
	private JButton btnCancel = null;
	/**
	 * This is the default constructor
	 */
	public GoDialog() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		
		this.setContentPane(getPnlMain());
		this.setTitle("処理中・・・");
		// Width 400 leaves room for the right-most components, which end at x=371 (total label)
		// and x=370 (OK button). At 0,0 the window opens at the top-left corner of the screen.
		this.setBounds(new Rectangle(0, 0, 400, 200));
		
		
	}

	/**
	 * This method initializes pnlMain
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlMain() {
		if (pnlMain == null) {
				lblTable = new JLabel();
				lblTable.setBounds(new Rectangle(12, 104, 358, 16));
				lblTable.setText("・・・テーブルを登録中。");
				lblTable.setVisible(false);
				lblSlash = new JLabel();
				lblSlash.setBounds(new Rectangle(301, 78, 15, 16));
				lblSlash.setHorizontalAlignment(SwingConstants.CENTER);
				lblSlash.setText("/");
				lblSlash.setVisible(false);
				// lblCount, lblSlash and lblTotal sit on one row at y=78 and read "n / total". They
				// span x=246..371: right-aligned count, a 15 px "/" and a left-aligned total. The
				// "65,535" text fills the 55 px slots.
				lblTotal = new JLabel();
				lblTotal.setBounds(new Rectangle(316, 78, 55, 16));
				lblTotal.setText("65,535");
				lblTotal.setHorizontalAlignment(SwingConstants.LEFT);
				lblTotal.setVisible(false);
				lblCount = new JLabel();
				lblCount.setBounds(new Rectangle(246, 78, 55, 16));
				lblCount.setHorizontalAlignment(SwingConstants.RIGHT);
				lblCount.setText("65,535");
				lblCount.setVisible(false);
				lblMessage = new JLabel();
				lblMessage.setText("処理を実行中です。しばらくお待ち下さい。");
				lblMessage.setBounds(new Rectangle(10, 19, 314, 16));
			pnlMain = new JPanel();
			// With a null layout no layout manager moves or resizes the children, so the
			// rectangles set above are final.
			pnlMain.setLayout(null);
			pnlMain.add(lblMessage, null);
			pnlMain.add(getPrbProgress(), null);
			pnlMain.add(lblCount, null);
			pnlMain.add(lblTotal, null);
			pnlMain.add(lblSlash, null);
			pnlMain.add(lblTable, null);
			pnlMain.add(getBtnOK(), null);
			pnlMain.add(getBtnCancel(), null);
		}
		return pnlMain;
	}

	/**
	 * This method initializes prbProgress	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getPrbProgress() {
		if (prbProgress == null) {
			prbProgress = new JProgressBar();
			prbProgress.setBounds(new Rectangle(9, 56, 363, 20));
			// With string painting on and a string set, the bar shows the fixed text "100%"
			// instead of a percentage computed from its value.
			prbProgress.setString("100%");
			prbProgress.setStringPainted(true);
			// Under the panel's null layout this preferred size does not affect placement; the 363
			// px bounds above decide it.
			prbProgress.setPreferredSize(new Dimension(500, 20));
			prbProgress.setVisible(false);
		}
		return prbProgress;
	}

	/**
	 * This method initializes btnOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			// OK and the hidden cancel button share the row at y=128, with cancel at x=160..260
			// and OK at x=270..370.
			btnOK.setBounds(new Rectangle(270, 128, 100, 26));
			btnOK.setText("OK");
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
	 * This method initializes btnCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setBounds(new Rectangle(160, 128, 100, 26));
			btnCancel.setText("キャンセル");
			btnCancel.setVisible(false);
		}
		return btnCancel;
	}

}
