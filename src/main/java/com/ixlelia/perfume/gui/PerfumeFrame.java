/*
 * Builds and runs the main Swing window that gathers the inputs for one Tyrant run: an action, a
 * registration mode, an .xls file name, a list of tables to acquire and a list of table columns to
 * leave out of comparison. Startup first loads the configuration into the shared Container
 * singleton. It then builds the absolutely positioned components through lazy getters, wires
 * drag-and-drop, fills the defaults from the configuration and opens an InformationFrame for run
 * messages. The enabled state of each input, set by rdoOperationGroupChanged, decides which values
 * getEventParameter copies into the EventParameter stored in the Container. After a run, the
 * status and message that Tyrant leaves in the Container drive the result dialogs and the
 * information frame.
 */
package com.ixlelia.perfume.gui;

import com.ixlelia.perfume.Container;
import com.ixlelia.perfume.Container.EventStatus;
import com.ixlelia.perfume.EventParameter;
import com.ixlelia.perfume.EventParameter.ActionPattern;
import com.ixlelia.perfume.EventParameter.RegMode;
import com.ixlelia.perfume.config.Configuration;
import com.ixlelia.perfume.config.ConfigurationLoader;
import com.ixlelia.perfume.core.ConfigurationChecker;
import com.ixlelia.perfume.core.Tyrant;
import com.ixlelia.perfume.util.Utility;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main class of GUI
 */
public class PerfumeFrame extends JFrame implements ActionListener {

	/** Serial Version UID */
	private static final long serialVersionUID = 1L;
	/** GUI Components of Perfume  */
	private JPanel pnlMain = null;
	private JPanel pnlOperation = null;
	private JPanel pnlRegMode = null;
	private JMenuBar mnbMain = null;
	private JMenu mnuMenu = null;
	private JMenu mnuSettingInfo = null;
	private JMenu mnuHelp = null;
	private JMenuItem mniClear = null;
	private JMenuItem mniFinish = null;
	private JMenuItem mniVersion = null;
	private JLabel lblOperation = null;
	private JLabel lblRegMode = null;
	private JLabel lblFileName = null;
	private JLabel lblIncludeTbl = null;
	private JLabel lblExcludeTbl = null;
	private JTextField txtServerInfo = null;

	private JTextField txtFileName = null;
	private JTextField txtIncludeTbl = null;
	private JTextField txtExcludeTbl = null;
	private JRadioButton rdoRegUpdate = null;
	private JRadioButton rdoSelect = null;
	private JRadioButton rdoCompare = null;
	private JRadioButton rdoSelComp = null;
	private JRadioButton rdoMerge = null;
	private JRadioButton rdoTruncateInsert = null;
	private JCheckBox chkAutoNum = null;

	private JButton btnRefFile = null;
	private JButton btnAction = null;
	private JButton btnDispFrmInfo = null;
	private JButton btnMsgClear = null;

	/** Group of Radio Button  */
	private ButtonGroup rdoOperationGroup;
	private ButtonGroup rdoRegModeGroup;

	/**
	 * Set in initializeConfig. Every later read of the configuration goes through it, including
	 * the radio getters, setInitialValue and checkConfiguration, so initializeConfig must run
	 * before any component is built.
	 */
	private Container container = null;

	/** LABEL COLOR */
	private final Color COLOR_OF_LABEL = new Color(205, 205, 255);

	/** SELECTED DIRECTORY */
	private String selectedDir = ".";

	/** COMMA */
	private final String DELIMITER = ",";
	/** HALF SPACE */
	private final String HALF_SPACE = " ";
	
	/**
	 * initialize replaces this with the configured display font before any component is created,
	 * so every getter builds its Font from the configured name.
	 */
	private String defaultFont = "メイリオ";
	
	/** EXTENSION */
	private static final String EXTENSION = "xls";

	/**
	 * Constructor
	 */
	public PerfumeFrame() {
		// Passes no setup directory, so startup forwards null to
		// ConfigurationLoader.loadConfiguration.
		startup(null);
	}

	public PerfumeFrame(String setupDir) {
		startup(setupDir);
	}

	/**
	 * Startup the Perfume
	 */
	private void startup(String setupDir) {
		log.debug("PerfumeFrame start");
		// The order matters. The configuration must be in the Container before initialize, because
		// getRdoRegUpdate and setInitialValue read it. initDragAndDrop and setInitialValue need
		// the fields and buttons that initialize creates, and checkConfiguration needs btnAction.
		initializeConfig(setupDir);
		initialize();
		initDragAndDrop();
		setInitialValue();
		setVisible(true);
		// The information frame exists only from here on. setInitialValue above does not touch it,
		// but the run, clear and toggle handlers all dereference infoFrame.
		infoFrame = new InformationFrame(this);
		// Toggles from the new frame's own initial state: it is shown if it starts hidden.
		changeVisibleInformationFrame(!infoFrame.isVisible());
		// Runs last, so a blocked schema hides the run button after the window is already on
		// screen, and the error dialog appears over it.
		checkConfiguration();
		log.debug("PerfumeFrame end");
	}

	/** GUI Components assembly */
	private JMenuBar getMnbMain() {
		if (mnbMain == null) {
			mnbMain = new JMenuBar();
			mnbMain.add(getMnuMenu());
			mnbMain.add(getMnuSettingInfo());
			mnbMain.add(getMnuHelp());
			mnbMain.setSize(445, 20);
		}
		return mnbMain;
	}

	private JMenu getMnuMenu() {
		if (mnuMenu == null) {
			mnuMenu = new JMenu();
			mnuMenu.setText("メニュー(M)");
			mnuMenu.setActionCommand("メニュー(&M)");
			mnuMenu.setMnemonic(KeyEvent.VK_M);
			mnuMenu.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			mnuMenu.add(getMniClear());
			mnuMenu.add(getMniFinish());
		}
		return mnuMenu;
	}

	private JMenu getMnuSettingInfo() {
		if (mnuSettingInfo == null) {
			mnuSettingInfo = new JMenu();
			mnuSettingInfo.setText("設定情報(S)");
			mnuSettingInfo.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			mnuSettingInfo.setMnemonic(KeyEvent.VK_S);
			mnuSettingInfo.setActionCommand("設定情報(&S)");
		}
		return mnuSettingInfo;
	}

	private JMenu getMnuHelp() {
		if (mnuHelp == null) {
			mnuHelp = new JMenu();
			mnuHelp.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			mnuHelp.setActionCommand("ヘルプ(&H)");
			mnuHelp.setMnemonic(KeyEvent.VK_H);
			mnuHelp.setText("ヘルプ(H)");
			mnuHelp.add(getMniVersion());
		}
		return mnuHelp;
	}

	private JMenuItem getMniClear() {
		if (mniClear == null) {
			mniClear = new JMenuItem();
			mniClear.setText("クリア");
			mniClear.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			mniClear.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Re-applies the configuration defaults and empties the file name, the same
					// reset that startup performs.
					setInitialValue();
				}
			});
		}
		return mniClear;
	}

	private JMenuItem getMniFinish() {
		if (mniFinish == null) {
			mniFinish = new JMenuItem();
			mniFinish.setText("終了");
			mniFinish.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			mniFinish.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Disposes the information frame before this window.
					closePerfume();
				}
			});
		}
		return mniFinish;
	}

	private JMenuItem getMniVersion() {
		if (mniVersion == null) {
			mniVersion = new JMenuItem();
			mniVersion.setText("ﾊﾞｰｼﾞｮﾝ情報");
			mniVersion.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			mniVersion.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// openVersionDialog hides any dialog opened earlier and builds a new one on
					// each click.
					openVersionDialog();
				}
			});
		}
		return mniVersion;
	}

	private JLabel getLblOperation() {
		if (lblOperation == null) {
			lblOperation = new JLabel();
			lblOperation.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			lblOperation.setHorizontalAlignment(SwingConstants.CENTER);
			lblOperation.setText("処理区分");
			// Labels share one column at x=5 with width 95, and their inputs start at x=105. Rows
			// sit at y=63, 93, 123, 173 and 203, each 25 high.
			lblOperation.setBounds(5, 63, 95, 25);
			lblOperation.setOpaque(true);
			lblOperation.setBackground(COLOR_OF_LABEL);
		}
		return lblOperation;
	}

	private JLabel getLblRegMode() {
		if (lblRegMode == null) {
			lblRegMode = new JLabel();
			lblRegMode.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			lblRegMode.setHorizontalAlignment(SwingConstants.CENTER);
			lblRegMode.setText("登録モード");
			lblRegMode.setBounds(5, 93, 95, 25);
			lblRegMode.setOpaque(true);
			lblRegMode.setBackground(COLOR_OF_LABEL);
		}
		return lblRegMode;
	}

	private JLabel getLblFileName() {
		if (lblFileName == null) {
			lblFileName = new JLabel();
			lblFileName.setBackground(Color.green);
			lblFileName.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			lblFileName.setHorizontalAlignment(SwingConstants.CENTER);
			lblFileName.setText("ファイル名");
			lblFileName.setBounds(5, 123, 95, 25);
			lblFileName.setOpaque(true);
			lblFileName.setBackground(COLOR_OF_LABEL);
		}
		return lblFileName;
	}

	private JLabel getLblIncludeTbl() {
		if (lblIncludeTbl == null) {
			lblIncludeTbl = new JLabel();
			// A 10-point font is used here and for the exclusion label, against 12 for the other
			// labels, to fit the longer text into the same 95-pixel width.
			lblIncludeTbl.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 10));
			lblIncludeTbl.setHorizontalAlignment(SwingConstants.CENTER);
			lblIncludeTbl.setText("取得対象テーブル名");
			lblIncludeTbl.setBounds(5, 173, 95, 25);
			lblIncludeTbl.setOpaque(true);
			lblIncludeTbl.setBackground(COLOR_OF_LABEL);
		}
		return lblIncludeTbl;
	}

	private JLabel getLblExcludeTbl() {
		if (lblExcludeTbl == null) {
			lblExcludeTbl = new JLabel();
			lblExcludeTbl.setBackground(Color.green);
			lblExcludeTbl.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 10));
			lblExcludeTbl.setHorizontalAlignment(SwingConstants.CENTER);
			lblExcludeTbl.setText("比較対象外ﾃｰﾌﾞﾙｶﾗﾑ");
			lblExcludeTbl.setBounds(5, 203, 95, 25);
			lblExcludeTbl.setOpaque(true);
			lblExcludeTbl.setBackground(COLOR_OF_LABEL);
		}
		return lblExcludeTbl;
	}

	private JTextField getTxtServerInfo() {
		if (txtServerInfo == null) {
			txtServerInfo = new JTextField();
			txtServerInfo.setBackground(new Color(219, 219, 219));
			txtServerInfo.setFont(new java.awt.Font(defaultFont, java.awt.Font.BOLD, 14));
			txtServerInfo.setForeground(Color.blue);
			txtServerInfo.setHorizontalAlignment(JTextField.LEFT);
			txtServerInfo.setText("");
			txtServerInfo.setCaretColor(Color.red);
			txtServerInfo.setBorder(new LineBorder(Color.red, 2, false));
			// Spans the window just below the 20-pixel menu bar. It is read-only and shows the
			// connection URL that setInitialValue writes.
			txtServerInfo.setBounds(5, 28, 425, 30);
			txtServerInfo.setEditable(false);

		}
		return txtServerInfo;
	}

	private JTextField getTxtFileName() {
		if (txtFileName == null) {
			txtFileName = new JTextField();
			txtFileName.setBounds(new java.awt.Rectangle(105, 123, 300, 25));
			txtFileName.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			txtFileName.addFocusListener(new FocusListener() {

				// On focus loss the trimmed text gets a .xls suffix, so "data" becomes "data.xls",
				// while a blank field stays empty.
				@Override
				public void focusLost(FocusEvent e) {
					// 拡張子補完
					txtFileName.setText(complementXlsExtension(txtFileName
							.getText()));
				}

				@Override
				public void focusGained(FocusEvent e) {
				}
			});
			// Lets text be dragged out of the field. Files dropped onto the field are handled by
			// the DropTarget installed in initDragAndDrop.
			txtFileName.setDragEnabled(true);
		}

		return txtFileName;
	}

	private JTextField getTxtIncludeTbl() {
		if (txtIncludeTbl == null) {
			txtIncludeTbl = new JTextField();
			txtIncludeTbl.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			txtIncludeTbl.setBounds(new java.awt.Rectangle(105, 173, 300, 25));
		}
		return txtIncludeTbl;
	}

	private JTextField getTxtExcludeTbl() {
		if (txtExcludeTbl == null) {
			txtExcludeTbl = new JTextField();
			txtExcludeTbl.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			txtExcludeTbl.setBounds(new java.awt.Rectangle(105, 203, 300, 25));
		}
		return txtExcludeTbl;
	}

	private JRadioButton getRdoRegUpdate() {
		if (rdoRegUpdate == null) {
			rdoRegUpdate = new JRadioButton();
			rdoRegUpdate.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			// Starts selected; setInitialValue later selects the button that matches the
			// configured action.
			rdoRegUpdate.setSelected(true);
			rdoRegUpdate.setText("投入");
			rdoRegUpdate.setBounds(1, 1, 60, 23);
			rdoRegUpdate.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// On each switch the group fires an item event for the deselected button and
					// another for the newly selected one, so rdoOperationGroupChanged runs twice.
					// It reads only the current selection states, so both runs give the same
					// result.
					rdoOperationGroupChanged();
				}
			});
		}

		// This check sits outside the null check, so it runs on every call and needs the container
		// filled by initializeConfig. Disabling the button on a read-only configuration also makes
		// getEventParameter skip the registration mode.
		Configuration config = container.getConfig();
		if (config.isReadonly()) {
			rdoRegUpdate.setEnabled(false);
		}

		return rdoRegUpdate;
	}

	private JRadioButton getRdoSelect() {
		if (rdoSelect == null) {
			rdoSelect = new JRadioButton();
			rdoSelect.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			rdoSelect.setText("取得");
			rdoSelect.setBounds(70, 1, 60, 23);
			rdoSelect.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					rdoOperationGroupChanged();
				}
			});
		}
		return rdoSelect;
	}

	private JRadioButton getRdoCompare() {
		if (rdoCompare == null) {
			rdoCompare = new JRadioButton();
			rdoCompare.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			rdoCompare.setText("比較");
			rdoCompare.setBounds(140, 1, 60, 23);
			rdoCompare.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					rdoOperationGroupChanged();
				}
			});
		}
		return rdoCompare;
	}

	private JRadioButton getRdoSelComp() {
		if (rdoSelComp == null) {
			rdoSelComp = new JRadioButton();
			rdoSelComp.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			rdoSelComp.setText("取得＆比較");
			rdoSelComp.setBounds(209, 1, 90, 23);
			rdoSelComp.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					rdoOperationGroupChanged();
				}
			});
		}
		return rdoSelComp;
	}

	private JRadioButton getRdoMerge() {
		if (rdoMerge == null) {
			rdoMerge = new JRadioButton();
			rdoMerge.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			// Initial selection only; setInitialValue replaces it with the configured mode.
			rdoMerge.setSelected(true);
			rdoMerge.setText("マージモード");
			rdoMerge.setBounds(1, 1, 108, 23);
		}
		return rdoMerge;
	}

	private JRadioButton getRdoTruncateInsert() {
		if (rdoTruncateInsert == null) {
			rdoTruncateInsert = new JRadioButton();
			rdoTruncateInsert.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			rdoTruncateInsert.setText("洗替モード");
			rdoTruncateInsert.setBounds(140, 1, 120, 23);
		}
		return rdoTruncateInsert;
	}

	private JCheckBox getChkAutoNum() {
		if (chkAutoNum == null) {
			chkAutoNum = new JCheckBox();
			chkAutoNum.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			chkAutoNum.setText("自動採番");
			chkAutoNum.setHorizontalAlignment(SwingConstants.RIGHT);
			// Sits right-aligned just above the acquisition table field. rdoOperationGroupChanged
			// enables it only while 取得 is selected.
			chkAutoNum.setBounds(325, 148, 80, 20);
		}
		return chkAutoNum;
	}

	private JButton getBtnRefFile() {
		if (btnRefFile == null) {
			btnRefFile = new JButton();
			btnRefFile.setFont(new java.awt.Font(defaultFont, java.awt.Font.BOLD, 8));
			btnRefFile.setText("…");
			// Placed directly to the right of the file name field, at the same row height.
			btnRefFile.setBounds(410, 123, 25, 24);
			btnRefFile.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnRefFileActionPerformed();
				}
			});

		}

		// フォーカス＆イベント対応
		btnRefFile.addActionListener(this);
		// Enter on the focused button opens the chooser as a click would. setEnterKeyEvent gives
		// the buttons no Enter traversal, so the key reaches this listener instead of moving
		// focus.
		btnRefFile.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					btnRefFileActionPerformed();
				}
			}
		});
		return btnRefFile;
	}

	private JButton getBtnAction() {
		if (btnAction == null) {
			btnAction = new JButton();
			btnAction.setFont(new java.awt.Font(defaultFont, java.awt.Font.BOLD, 12));
			btnAction.setText("実行");
			btnAction.setBounds(180, 232, 80, 30);
			btnAction.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// A click starts the run.
					startPerfume();
				}
			});
		}

		btnAction.addActionListener(this);
		// Enter starts the run in the same way as a click.
		btnAction.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					startPerfume();
				}
			}
		});
		return btnAction;
	}

	/**
	 * 情報ｳｨﾝﾄﾞｳの表示/非表示切替ボタンを取得し、イベントを関連付ける
	 * 
	 * @return 情報ウィンドウ切替ボタン
	 */
	private JButton getBtnDispInfoFrm() {
		if (btnDispFrmInfo == null) {
			btnDispFrmInfo = new JButton();
			btnDispFrmInfo.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 8));
			btnDispFrmInfo.setBounds(new java.awt.Rectangle(405, 251, 39, 17));
			btnDispFrmInfo.setText("I");
			btnDispFrmInfo.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Flips the information frame to the opposite of its current visibility.
					log.debug(infoFrame + " " + !infoFrame.isVisible());
					changeVisibleInformationFrame(!infoFrame.isVisible());
				}
			});
		}

		// フォーカス＆イベント対応
		btnDispFrmInfo.addActionListener(this);
		btnDispFrmInfo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					log.debug(infoFrame + " " + !infoFrame.isVisible());
					changeVisibleInformationFrame(!infoFrame.isVisible());
				}
			}
		});

		return btnDispFrmInfo;
	}

	/**
	 * メッセージクリアボタンを取得し、イベントを関連付ける
	 * 
	 * @return メッセージクリアボタン
	 */
	private JButton getBtnMsgClear() {
		if (btnMsgClear == null) {
			btnMsgClear = new JButton();
			btnMsgClear.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 8));
			btnMsgClear.setBounds(new java.awt.Rectangle(405, 234, 39, 17));
			btnMsgClear.setText("C");
			btnMsgClear.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					log.debug("message clear");
					// Passing true empties the information frame and also makes it visible.
					msgClear(true);
				}
			});

			// フォーカス＆イベント対応
			btnMsgClear.addActionListener(this);
			btnMsgClear.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent ke) {
					if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
						log.debug("message clear");
						msgClear(true);
					}
				}
			});

		}
		return btnMsgClear;
	}

	/** PerfumeFrame init */
	private void initialize() {
		log.debug("initialize start");
		Configuration config = Container.getInstance().getConfig();
		// The title carries the version read from the configuration.
		setTitle("Perfume Ver." + config.getVersion());
		// Must come before getPnlMain, because every component getter reads defaultFont when it
		// first builds its component.
		defaultFont = config.getDisplayFont();
		setContentPane(getPnlMain());
		setEnterKeyEvent();
		// Resizing is turned off because every child uses fixed bounds in a null layout, so a
		// larger window would only add empty space.
		setSize(450, 300);
		setResizable(false);
		// 表示位置の設定
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int screenW = screen.width;
		int screenH = screen.height;
		// Each coordinate is half the screen size minus the full frame size, clamped to 0 when
		// that goes negative. On a 1920x1080 screen the 450x300 frame lands at (510, 240), putting
		// its lower-right corner at the screen centre.
		screenW = (screenW / 2 - (int) getSize().getWidth()) > 0 ? screenW / 2
				- (int) getSize().getWidth() : 0;
		screenH = (screenH / 2 - (int) getSize().getHeight()) > 0 ? screenH / 2
				- (int) getSize().getHeight() : 0;
		setLocation(screenW, screenH);
		// Closing the window with its close box ends the JVM; the 終了 menu item goes through
		// closePerfume instead.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The groups are formed after the panels exist, and the getters hand back the same radio
		// instances that are already on screen.
		initRdoOperationGroup();
		initRdoRegModeGroup();
		log.debug("initialize end");
	}

	/** Initialize configuration */
	private void initializeConfig(String settingDir) {
		ConfigurationLoader config = ConfigurationLoader.getInstance();
		container = Container.getInstance();
		// The loaded configuration is stored in the Container singleton, where the rest of the
		// code reads it.
		container.setConfig(config.loadConfiguration(settingDir));
	}

	/** Main panel creation */
	private JPanel getPnlMain() {
		if (pnlMain == null) {
			pnlMain = new JPanel();
			pnlMain.setEnabled(false);
			pnlMain.setFont(new java.awt.Font(defaultFont, java.awt.Font.PLAIN, 12));
			pnlMain.setBounds(0, 0, 450, 280);
			// With a null layout, each child's setBounds alone decides where it appears.
			pnlMain.setLayout(null);

			pnlMain.add(getBtnAction());
			pnlMain.add(getTxtFileName());
			pnlMain.add(getLblFileName());
			pnlMain.add(getBtnRefFile());
			pnlMain.add(getLblOperation());
			pnlMain.add(getPnlOperation());
			pnlMain.add(getTxtServerInfo());
			pnlMain.add(getTxtExcludeTbl());
			pnlMain.add(getLblExcludeTbl());
			pnlMain.add(getChkAutoNum());
			pnlMain.add(getTxtIncludeTbl());
			pnlMain.add(getLblIncludeTbl());
			pnlMain.add(getLblRegMode());
			pnlMain.add(getPnlRegMode());
			pnlMain.add(getMnbMain());
			pnlMain.add(getBtnDispInfoFrm(), null);

			pnlMain.add(getBtnMsgClear(), null);
		}
		return pnlMain;
	}

	private JPanel getPnlOperation() {
		if (pnlOperation == null) {
			pnlOperation = new JPanel();
			pnlOperation.setLayout(null);
			pnlOperation.setBounds(new java.awt.Rectangle(105, 63, 300, 25));
			// The titled border has an empty title, so only its frame is drawn around the radio
			// buttons.
			pnlOperation.setBorder(BorderFactory.createTitledBorder(null, "",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new java.awt.Font(
							defaultFont, java.awt.Font.BOLD, 12), COLOR_OF_LABEL));
			// The four buttons sit at x=1, 70, 140 and 209 and fit inside the panel's 300-pixel
			// width.
			pnlOperation.add(getRdoRegUpdate(), null);
			pnlOperation.add(getRdoSelect(), null);
			pnlOperation.add(getRdoCompare(), null);
			pnlOperation.add(getRdoSelComp(), null);

		}
		return pnlOperation;
	}

	private JPanel getPnlRegMode() {
		if (pnlRegMode == null) {
			pnlRegMode = new JPanel();
			pnlRegMode.setLayout(null);
			pnlRegMode.setBounds(new java.awt.Rectangle(105, 93, 300, 25));
			pnlRegMode.setBorder(BorderFactory.createTitledBorder(null, "",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new java.awt.Font(
							defaultFont, java.awt.Font.BOLD, 12), COLOR_OF_LABEL));
			pnlRegMode.add(getRdoMerge(), null);
			pnlRegMode.add(getRdoTruncateInsert(), null);
		}
		return pnlRegMode;
	}

	/**
	 * ボタンフレームの初期化
	 */
	private void initRdoOperationGroup() {
		// The group makes the four actions mutually exclusive. rdoRegUpdate is created selected,
		// and a ButtonGroup keeps the first selected button it receives, so it stays the selection
		// until setInitialValue applies the configuration.
		rdoOperationGroup = new ButtonGroup();
		rdoOperationGroup.add(getRdoSelect());
		rdoOperationGroup.add(getRdoRegUpdate());
		rdoOperationGroup.add(getRdoCompare());
		rdoOperationGroup.add(getRdoSelComp());
	}

	/**
	 * ボタンフレームの初期化
	 */
	private void initRdoRegModeGroup() {
		// rdoMerge is created selected, so it is the group's initial selection.
		rdoRegModeGroup = new ButtonGroup();
		rdoRegModeGroup.add(getRdoMerge());
		rdoRegModeGroup.add(getRdoTruncateInsert());
	}

	/**
	 * Adds Enter as a forward focus key and Shift+Enter as a backward key, keeping the existing
	 * keys such as Tab. The current sets are copied into new HashSets because
	 * getFocusTraversalKeys returns an unmodifiable set. A container passed in lends these keys to
	 * its children that define none of their own.
	 */
	private void addEnterPolicy(JComponent comp) {
		// Enter Down
		Set<AWTKeyStroke> keystrokes = new HashSet<AWTKeyStroke>();
		Set<AWTKeyStroke> oldKeyStrokes = comp
				.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		if (oldKeyStrokes != null) {
			for (AWTKeyStroke akw : oldKeyStrokes) {
				keystrokes.add(akw);
			}
		}
		// Plain Enter, with no modifiers, moves focus forward.
		keystrokes.add(KeyStroke.getAWTKeyStroke(KeyEvent.VK_ENTER, 0));
		comp.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				keystrokes);

		// Enter Up
		keystrokes = new HashSet<AWTKeyStroke>();
		oldKeyStrokes = comp
				.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		if (oldKeyStrokes != null) {
			for (AWTKeyStroke akw : oldKeyStrokes) {
				keystrokes.add(akw);
			}
		}
		// Shift+Enter moves focus backward.
		keystrokes.add(KeyStroke.getAWTKeyStroke(KeyEvent.VK_ENTER,
				InputEvent.SHIFT_MASK));
		comp.setFocusTraversalKeys(
				KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keystrokes);
	}

	/**
	 * ENTERキーでフォーカス移動
	 */
	private void setEnterKeyEvent() {
		// The buttons are left out, so Enter on them reaches their own key listeners. The two
		// radio panels are included so that their buttons inherit the Enter keys.
		addEnterPolicy(getTxtFileName());
		addEnterPolicy(getPnlOperation());
		addEnterPolicy(getTxtServerInfo());
		addEnterPolicy(getTxtExcludeTbl());
		addEnterPolicy(getChkAutoNum());
		addEnterPolicy(getTxtIncludeTbl());
		addEnterPolicy(getPnlRegMode());
	}

	/** Close the perfume */
	private void closePerfume() {
		// The field is cleared after disposal, so this path disposes the information frame at most
		// once.
		if (infoFrame != null) {
			infoFrame.dispose(true);
			infoFrame = null;
		}
		// Releases only this window here; the close box instead exits through EXIT_ON_CLOSE.
		super.dispose();
	}

	/** Radio Button configuration changed */
	private void rdoOperationGroupChanged() {
		// Sets which inputs are enabled for each action, and getEventParameter reads these flags.
		// 投入 enables only the registration modes. 取得 enables the acquisition tables and
		// auto-numbering. 比較 enables the excluded columns. 取得＆比較 enables both table lists.
		Enumeration<AbstractButton> btnElements = rdoRegModeGroup
				.getElements();
		while (btnElements.hasMoreElements()) {
			AbstractButton btn = btnElements.nextElement();
			btn.setEnabled(rdoRegUpdate.isSelected());
		}

		// 選択と選択＆比較以外使用不可
		txtIncludeTbl.setEnabled(rdoSelect.isSelected()
				| rdoSelComp.isSelected());
		// 比較と選択＆比較以外使用不可
		txtExcludeTbl.setEnabled(rdoCompare.isSelected()
				| rdoSelComp.isSelected());
		// 選択以外使用不可
		chkAutoNum.setEnabled(rdoSelect.isSelected());
	}

	/** Button action performed */
	private void btnRefFileActionPerformed() {
		// Opens a file chooser and writes the chosen path, with a .xls suffix, into the file name
		// field.
		log.debug("btnRefFileActionPerformed start");

		// ディレクトリ指定
		String defaultDir
		=StringUtils.length(txtFileName.getText()) == 0 ? 
				selectedDir : txtFileName.getText();
		// The chooser starts from the field's text when there is any, and otherwise from the last
		// chosen path, which is "." at first. When given a file path, JFileChooser opens in that
		// file's parent directory.
		JFileChooser fileChooser = new JFileChooser(defaultDir);
		fileChooser.setSize(500, 300);

		// ファイルフィルターを設定
		FileFilter filter = new FileNameExtensionFilter(
				"Microsoft Office Excel ブック (*.xls)", "xls");
		// Offers a filter limited to .xls files alongside the chooser's default one.
		fileChooser.addChoosableFileFilter(filter);
		fileChooser.setDragEnabled(true);

		// ファイルを選択
		int selected = fileChooser.showOpenDialog(this);

		// OKﾎﾞﾀﾝ押下
		if (selected == JFileChooser.APPROVE_OPTION) {
			// Cancelling leaves both the field and selectedDir unchanged.
			File file = fileChooser.getSelectedFile();
			txtFileName.setText(complementXlsExtension(file.getPath()));
			// Remembers the full chosen path, so the next open with an empty field starts in that
			// file's folder.
			selectedDir = txtFileName.getText();
		}

		log.debug("btnRefFileActionPerformed end");

	}

	/** Initial value of the Perfume */
	private void setInitialValue() {
		// Resets every input from the configuration.
		Configuration config = container.getConfig();
		txtServerInfo.setText("接続URL:[ " + config.getUrl() + " ]");

		// Any action pattern other than the four listed falls back to 投入.
		switch (config.getActionPattern()) {
		case REG_UPDATE:
			rdoRegUpdate.setSelected(true);
			break;
		case SELECT:
			rdoSelect.setSelected(true);
			break;
		case COMPARE:
			rdoCompare.setSelected(true);
			break;
		case SELECT_COMPARE:
			rdoSelComp.setSelected(true);
			break;
		default:
			rdoRegUpdate.setSelected(true);
			break;
		}
		// A read-only project never registers, so its register preset becomes 取得.
		if (config.isReadonly() && rdoRegUpdate.isSelected()) {
			rdoSelect.setSelected(true);
		}

		// Any value other than MERGE, including REPLACE, selects 洗替.
		switch (config.getRegMode()) {
		case REPLACE:
			rdoTruncateInsert.setSelected(true);
			break;
		case MERGE:
			rdoMerge.setSelected(true);
			break;
		default:
			rdoTruncateInsert.setSelected(true);
			break;
		}

		txtFileName.setText("");
		chkAutoNum.setSelected(config.getOutputFileAutoNumbering());
		// The configured lists are joined with commas for editing; getEventParameter splits them
		// back on the same delimiter.
		txtIncludeTbl.setText(Utility.combine(
				config.getSelectTableList(), DELIMITER));
		txtExcludeTbl.setText(Utility.combine(
				config.getNoCompareTableColumnList(), DELIMITER));

		rdoRegUpdate.requestFocus();
		// Called explicitly because setSelected on a button that is already selected fires no item
		// event, and the enabled states would then stay as they were before the reset.
		rdoOperationGroupChanged();

	}

	/** Get Event Parameter */
	private EventParameter getEventParameter() {
		// Builds the run parameters from the current inputs, using the enabled flags to decide
		// which optional values to set.
		EventParameter eveParam = new EventParameter();

		// 処理区分
		if (rdoRegUpdate.isSelected()) {
			eveParam.setAct(ActionPattern.REG_UPDATE);
		} else if (rdoSelect.isSelected()) {
			eveParam.setAct(ActionPattern.SELECT);
		} else if (rdoCompare.isSelected()) {
			eveParam.setAct(ActionPattern.COMPARE);
		} else {
			// The group always holds one of the four buttons, so this branch means 取得＆比較 is
			// selected.
			eveParam.setAct(ActionPattern.SELECT_COMPARE);
		}

		// 登録モード
		if (rdoRegUpdate.isEnabled()) {
			if (rdoMerge.isSelected()) {
				eveParam.setMode(RegMode.MERGE);
			} else {
				eveParam.setMode(RegMode.REPLACE);
			}
		}

		// ファイル名
		eveParam.setFileName(txtFileName.getText());

		// 自動採番
		if (chkAutoNum.isEnabled()) {
			// Left at EventParameter's own default unless 取得 is selected.
			eveParam.setAutoNumber(chkAutoNum.isSelected());
		}

		// 取得テーブル
		if (txtIncludeTbl.isEnabled()) {
			String tableNames = txtIncludeTbl.getText();
			// Half-width spaces are stripped before splitting, so "T1, T2" reaches divide as
			// "T1,T2". Full-width spaces are kept.
			tableNames = tableNames.replaceAll(HALF_SPACE, "");

			List<String> includes = Utility.divide(tableNames, DELIMITER, true);
			eveParam.setIncludeTableName(includes);
		}

		// 除外テーブル
		if (txtExcludeTbl.isEnabled()) {
			// The exclusion text goes to divide exactly as typed, spaces included.
			List<String> excludes = Utility.divide(
					txtExcludeTbl.getText(), DELIMITER, true);
			eveParam.setNoCompareTableColumnName(excludes);
		}

		return eveParam;
	}

	/** Check configuration */
	private void checkConfiguration() {
		ConfigurationChecker checker = new ConfigurationChecker(container
				.getConfig());

		// If the configured schema is one that may not be connected, the run button is disabled
		// and hidden for the rest of the session, and the message says to fix the settings and
		// restart.
		if (checker.disconnectSchema()) {
			btnAction.setEnabled(false);
			btnAction.setVisible(false);
			showErrorMessage("エラー", "接続不可のスキーマへ接続しようとしています。"
					+ "設定を修正して、再起動してください。");
		}

	}

	/** Check Event Parameter */
	private boolean isOkInputParameter(EventParameter eveParam) {
		// isBlank rejects null, empty and whitespace-only names.
		if (StringUtils.isBlank(eveParam.getFileName())) {
			JLabel label = new JLabel("ファイル名が入力されていません。");
			label.setForeground(Color.RED);
			JOptionPane.showMessageDialog(this, label);
			return false;
		}

		// For these two actions the include field is enabled, so getEventParameter has always set
		// the list that size() reads here.
		if ((eveParam.getAct() == ActionPattern.SELECT || eveParam.getAct() == ActionPattern.SELECT_COMPARE)
				&& eveParam.getIncludeTableName().size() == 0) {
			JLabel label = new JLabel("取得対象テーブル名が入力されていません。");
			label.setForeground(Color.RED);
			JOptionPane.showMessageDialog(this, label);
			return false;
		}

		return true;

	}

	/** Display normal message */
	private void showNormalMessage(String title, String message) {
		// A throwaway JFrame serves as the dialog owner. Because showMessageDialog blocks until
		// the user closes it, dispose runs only afterwards.
		JFrame frame = new JFrame();
		JOptionPane
				.showMessageDialog(frame, message, title,
						JOptionPane.INFORMATION_MESSAGE);
		frame.dispose();
	}

	/** Display error message */
	private void showErrorMessage(String title, String message) {
		JFrame frame = new JFrame();
		JOptionPane.showMessageDialog(frame, message, title,
				JOptionPane.ERROR_MESSAGE);
		frame.dispose();
	}

	/** Start the Perfume */
	private void startPerfume() {
		log.debug("startPerfume start");

		// Passing false empties the previous messages without changing whether the information
		// frame is shown.
		msgClear(false);
		// チェック制約
		EventParameter eveParam = getEventParameter();

		// Stored before validation, so the Container holds the latest inputs even when a check
		// fails and the method returns.
		container.setEventParameter(eveParam);

		if (!isOkInputParameter(eveParam))
			return;
		// 異常処理検知用
		container.setEventStatus(EventStatus.NORMAL_END);
		// Status and message are reset before each run, so the ABNORMAL_END test below reflects
		// only what this run left in the Container.
		container.setMessage("");

		// Each action calls one Tyrant method directly on the event thread, so the window does not
		// respond until that call returns.
		Tyrant tyr = new Tyrant();
		if (eveParam.getAct() == ActionPattern.REG_UPDATE) {
			tyr.write();
		} else if (eveParam.getAct() == ActionPattern.SELECT) {
			tyr.aquire();
		} else if (eveParam.getAct() == ActionPattern.COMPARE) {
			tyr.compare();
		} else if (eveParam.getAct() == ActionPattern.SELECT_COMPARE) {
			tyr.aquireNdCompare();
		}

		// 情報フレームに結果を表示
		infoFrame.setMessage(container.getMessage());

		// On an abnormal end the information frame is forced visible, so its messages appear
		// alongside the error dialog.
		if (container.getEventStatus() == Container.EventStatus.ABNORMAL_END) {
			// 異常終了時は情報フレーム画面表示
			infoFrame.setVisible(true);
			showErrorMessage("エラー", "エラーが発生しました");
		} else {
			// 正常終了
			showNormalMessage("正常終了", "処理が正常終了しました");
		}

		log.debug("startPerfume end");

	}

	/** Version dialog */
	private JDialog verDialog = null;

	/** Open the version dialog */
	private void openVersionDialog() {
		log.debug("openVersionDialog start");
		// Hides any earlier dialog and drops its reference before a new one is built; a failure
		// while hiding is only logged.
		if (verDialog != null) {
			try {
				verDialog.setVisible(false);
			} catch (Exception e) {
				log.debug(e.toString());
			}
			verDialog = null;
		}

		verDialog = new VersionDialog(this);
		verDialog.setLocationRelativeTo(this);
		verDialog.setVisible(true);

		log.debug("openVersionDialog end");
	}

	/**
	 * ファイルのドラッグアンドドロップ対応
	 */
	private void initDragAndDrop() {
		// Makes the file name field accept dropped files.
		log.debug("initDragAndDrop start");
		// ドロップ先として設定
		new DropTarget(txtFileName,
				new DropTargetAdapter() {

					// The field is emptied before reading the drop, so a failed drop leaves it
					// blank.
					public void drop(DropTargetDropEvent e) {
						// 入力情報クリア
						txtFileName.setText("");

						// コピー／移動としてドロップを受理
						e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

						Transferable trans = e.getTransferable();

						// データの取り出し
						try {

							@SuppressWarnings("unchecked")
							List<File> list = (List<File>) trans
									.getTransferData(DataFlavor.javaFileListFlavor);
							// Each file overwrites the previous one, so only the last path in the
							// list remains. With a.xls and b.xls dropped, the field shows b.xls.
							// No .xls suffix is added here.
							for (File file : list) {
								txtFileName.setText(file.getAbsolutePath());
							}

							// データの受け取り完了(成功)を通知
							e.dropComplete(true);
						} catch (UnsupportedFlavorException e1) {
							log.debug("ドラッグ＆ドロップ処理に失敗しました。", e1);
							// Data in another flavour, such as plain text, lands here and the drop
							// is reported as failed.
							e.dropComplete(false);
						} catch (IOException e1) {
							log.debug("ドラッグ＆ドロップ処理に失敗しました。", e1);
							e.dropComplete(false);
						}
					}
				});
		log.debug("initDragAndDrop end");
	}

	/**
	 * InformationFrameの表示/非表示切替
	 * 
	 * @param visible
	 *            {@link InformationFrame}を表示するか否か
	 */
	private void changeVisibleInformationFrame(boolean visible) {
		// Focusability follows visibility, so a hidden frame cannot take focus.
		infoFrame.setVisible(visible);
		infoFrame.setFocusable(visible);
	}

	/**
	 * {@link InformationFrame}のメッセージクリア
	 * 
	 * @param isFocus
	 *            情報フレームを表示するならtrue.表示を変えないなら false
	 */
	private void msgClear(boolean isFocus) {
		// Empties the information frame's text and, when asked, also shows the frame.
		infoFrame.setMessage("");
		if (isFocus) {
			changeVisibleInformationFrame(true);
		}
	}

	/**
	 * 拡張子".xls"補完
	 */
	private String complementXlsExtension(String fileName) {
		String trimfileName = StringUtils.trimToEmpty(fileName);
		// Trims the input and appends ".xls" unless the name already ends with it, so "report"
		// becomes "report.xls" and " data.xls " becomes "data.xls". Null or blank input yields "",
		// which keeps an empty field empty for the blank check in isOkInputParameter.
		if (trimfileName.length() != 0 && !trimfileName.endsWith("." + EXTENSION)) {
			trimfileName = trimfileName + "." + EXTENSION;
		}
		return trimfileName;
	}

	/**
	 * logging
	 */
	private static Log log = LogFactory.getLog(PerfumeFrame.class);

	/**
	 * INFORMATIONフレーム/エラー出力
	 */
	private InformationFrame infoFrame = null;

	/**
	 * リスナ定義
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
