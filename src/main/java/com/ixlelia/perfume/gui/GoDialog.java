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

	private JPanel jContentPane = null;
	
	private JLabel jLabel = null;
	private JProgressBar jProgressBar = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel11 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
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
		
		// The content pane uses a null layout, so every child is placed only by its setBounds
		// rectangle. The 400x200 frame leaves room for the buttons at y=128 plus their 26 px
		// height.
		this.setContentPane(getJContentPane());
		this.setTitle("処理中・・・");
		this.setBounds(new Rectangle(0, 0, 400, 200));
		
		
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// This builds the panel once and returns the same instance on later calls. All widgets
		// except the first label and the OK button start hidden, so only the waiting message shows
		// until callers reveal the rest.
		if (jContentPane == null) {
				jLabel3 = new JLabel();
				jLabel3.setBounds(new Rectangle(12, 104, 358, 16));
				jLabel3.setText("・・・テーブルを登録中。");
				jLabel3.setVisible(false);
				jLabel2 = new JLabel();
				jLabel2.setBounds(new Rectangle(301, 78, 15, 16));
				jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
				jLabel2.setText("/");
				jLabel2.setVisible(false);
				// jLabel1, jLabel2 and jLabel11 sit on one row at y=78 and read "n / total". They
				// span x=246..371: right-aligned count, a 15 px "/" and a left-aligned total. The
				// "65,535" text fills the 55 px slots.
				jLabel11 = new JLabel();
				jLabel11.setBounds(new Rectangle(316, 78, 55, 16));
				jLabel11.setText("65,535");
				jLabel11.setHorizontalAlignment(SwingConstants.LEFT);
				jLabel11.setVisible(false);
				jLabel1 = new JLabel();
				jLabel1.setBounds(new Rectangle(246, 78, 55, 16));
				jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
				jLabel1.setText("65,535");
				jLabel1.setVisible(false);
				jLabel = new JLabel();
				jLabel.setText("処理を実行中です。しばらくお待ち下さい。");
				jLabel.setBounds(new Rectangle(10, 19, 314, 16));
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(jLabel, null);
			jContentPane.add(getJProgressBar(), null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(jLabel11, null);
			jContentPane.add(jLabel2, null);
			jContentPane.add(jLabel3, null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jProgressBar	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			// The fixed "100%" string stays painted until changed. The preferred size of 500 has
			// no effect under the null layout; the bounds width of 363 applies.
			jProgressBar = new JProgressBar();
			jProgressBar.setBounds(new Rectangle(9, 56, 363, 20));
			jProgressBar.setString("100%");
			jProgressBar.setStringPainted(true);
			jProgressBar.setPreferredSize(new Dimension(500, 20));
			jProgressBar.setVisible(false);
		}
		return jProgressBar;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setBounds(new Rectangle(270, 128, 100, 26));
			jButton.setText("OK");
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					//閉じるのみ
					dispose();
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			// The cancel button sits left of OK on the same row and starts hidden.
			jButton1.setBounds(new Rectangle(160, 128, 100, 26));
			jButton1.setText("キャンセル");
			jButton1.setVisible(false);
		}
		return jButton1;
	}

}
