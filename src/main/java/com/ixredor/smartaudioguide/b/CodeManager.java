/*
 * Resolves scanned pen codes into content to show or play and reports the outcome to a
 * PlayerListener. A code is looked up in CodeMappingDao, and its content and translation strings
 * are split into item lists. playCurrent walks these lists by index, locating files through
 * FileUtils and copying them to a temp area before firing the matching callback. Reserved codes
 * instead drive playback controls or navigation. The singleton keeps the current code, lists and
 * index between calls, and setContext and setListener must be called before any code is handled.
 */
package com.ixredor.smartaudioguide.b;

import android.content.Context;

import com.ixredor.smartaudioguide.a.FileUtils;
import com.ixredor.smartaudioguide.c.AppLog;
import com.ixredor.smartaudioguide.c.Preferences;
import com.ixredor.smartaudioguide.sqlite.dao.CodeMappingDao;
import com.ixredor.smartaudioguide.sqlite.model.CodeMappingModel;

import java.util.ArrayList;
import java.util.List;

public class CodeManager {

	/**
	 * Items are names like "a.type3" or pairs like "a.type1/b.type3", filled by parseItems and
	 * cleared for each new content code.
	 */
	private List contentItems = new ArrayList();
	private List translationItems = new ArrayList();
	private Context context;
	private int index;
	private int currentCode;
	private PlayerListener listener;
	private boolean showTranslation;
	private static final byte[] LOCK = new byte[0];
	private static CodeManager instance;

	private CodeManager() {
	}

	// 返回唯一实例
	public static CodeManager getInstance() {
		synchronized (LOCK) {// 同步锁
			if (instance == null) {
				instance = new CodeManager();
				instance.setCurrentCode(1000);
			}
			return instance;
		}
	}

	/**
	 * Appends comma-separated items; an empty string adds nothing, so a code without translation
	 * leaves translationItems empty.
	 */
	private void parseItems(String str1, String str2) {
		if (str1.length() > 0) {
			String[] t = str1.split(",");
			for (int i = 0; i < t.length; i++) {
				contentItems.add(t[i]);
			}
		}
		if (str2.length() > 0) {
			String[] t = str2.split(",");
			for (int i = 0; i < t.length; i++) {
				translationItems.add(t[i]);
			}
		}
	}

	private boolean isMediaFile(String str) {
		String t = str.split("\\.")[1];
		return t.equals("type1") || t.equals("type2")
				|| t.equals("type3") || t.equals("type4");
	}

	private void setCurrentCode(int code) {
		this.currentCode = code;
	}

	/**
	 * Accepts exactly one type3 side combined with a type1 or type2 side, in either order; two
	 * type3 names or a type4 are rejected.
	 */
	private boolean isValidPair(String str1, String str2) {
		String t1 = str1.split("\\.")[1];
		String t2 = str2.split("\\.")[1];
		return (t1.equals("type1") && t2.equals("type3"))
				|| (t1.equals("type2") && t2.equals("type3"))
				|| (t1.equals("type3") && t2.equals("type1"))
				|| (t1.equals("type3") && t2.equals("type2"));
	}

	private void playCurrent() {
		List<String> dataList = null;
		if (showTranslation) {
			dataList = translationItems;
		} else {
			dataList = contentItems;
		}
		if (dataList.size() > index) {
			String[] t = dataList.get(index).split("/");
			// Files are looked up in the folder of the book stored in preferences, not by the
			// scanned code.
			int bookCode = Preferences.getInt(context, "current_book_code");
			if (t.length > 1) {
				if (isValidPair(t[0], t[1])) {
					// path1 为图片，path2 为 MP3
					String path1 = null;
					String path2 = null;
					// The type3 name always becomes path2, so "p.type3/q.type1" and
					// "q.type1/p.type3" both give image q and audio p.
					if (t[0].split("\\.")[1].equals("type3")) {
						path1 = FileUtils.findBookFile(context, bookCode, t[1]);
						path2 = FileUtils.findBookFile(context, bookCode, t[0]);
					} else {
						path1 = FileUtils.findBookFile(context, bookCode, t[0]);
						path2 = FileUtils.findBookFile(context, bookCode, t[1]);
					}
					if (path1 != null && path2 != null) {
						com.ixredor.smartaudioguide.c.FileUtils
								.clearTempFiles(context);
						com.ixredor.smartaudioguide.c.FileUtils
								.copyPairToTemp(context, path1, path2);
						listener.onCompound(path1, path2);
					} else {
						listener.onError("编码(" + currentCode
								+ ")对应的组合内容在手机卡里没找到，请确认课本是否一致，扫描课本码");
					}
				} else {
					listener.onError("编码(" + currentCode
							+ ")对应的内容有误，组合码必须是图片与 MP3");
				}
			} else {
				if (isMediaFile(t[0])) {
					String ext = t[0].split("\\.")[1];
					String path = FileUtils.findBookFile(context, bookCode,
							t[0]);
					if (path != null) {
						com.ixredor.smartaudioguide.c.FileUtils
								.clearTempFiles(context);
						com.ixredor.smartaudioguide.c.FileUtils.copyToTemp(
								context, path);
						// type1 and type2 are shown as images, type3 as audio, type4 as video.
						if (ext.equals("type1")
								|| ext.equals("type2")) {
							listener.onImage(path);
						} else if (ext.equals("type3")) {
							listener.onMp3(path);
						} else if (ext.equals("type4")) {
							listener.onMp4(path);
						}
					} else {
						listener.onError("编码(" + currentCode
								+ ")对应的内容在手机卡里没找到，请确认课本是否一致，扫描课本码");
					}
				} else {
					listener.onError("编码(" + currentCode
							+ ")对应的内容有误，应该是 jpg,png,mp3,mp4 文件");
				}
			}
		} else {
			if (showTranslation) {
				listener.onError("编码(" + currentCode + ")没有对应的翻译");
			} else {
				listener.onError("编码(" + currentCode + ")没有对应的内容");
			}
		}
	}

	public void handleCode(int code) {
		// Control codes below act without changing currentCode, so replay and next still refer to
		// the last content code; 0 is ignored.
		switch (code) {
		case 0:
			break;
		case 1:
			listener.onError("编码(" + currentCode + ")没有对应的内容");
			break;
		case 65027:
			next();
			break;
		case 65026:
			previous();
			break;
		case 65320:
			listener.onRepeat();
			break;
		case 65029:
			listener.onSpeedBack();
			break;
		case 65028:
			listener.onSpeedForward();
			break;
		case 65321:
			// Restarts at the first translation item; later advance calls keep walking the
			// translation list.
			index = 0;
			showTranslation = true;
			playCurrent();
			break;
		case 65387:
			listener.onPlayOrPause();
			break;
		case 65388:
			listener.onStop();
			break;
		case 65030:
			listener.onError("点读笔电量低,请更换电池");
			break;
		default:
			currentCode = code;
			AppLog.debug("CodeManager", "mCurrentCode = " + currentCode);
			contentItems.clear();
			translationItems.clear();
			// Codes outside 60000–60999 are content codes and need a mapping row; a missing row
			// means no book has been chosen.
			if (code < 60000 || code > 60999) {
				CodeMappingDao dao = new CodeMappingDao();
				CodeMappingModel model = dao
						.selectByCode(String.valueOf(code));
				if (model != null) {
					parseItems(model.getContent(), model.getTranslation());
					index = 0;
					showTranslation = false;
					playCurrent();
				} else {
					listener.onError("目前没选择课本，请扫描课本码");
				}
			} else {
				// 60000-60999 为选书码
				String contents = null;
				CodeMappingDao dao = new CodeMappingDao();
				CodeMappingModel model = dao
						.selectByCode(String.valueOf(currentCode));
				if (model != null) {
					contents = model.getContent();
					parseItems(contents, model.getTranslation());
				}
				// A book-select code whose mapping has real content plays like a content code;
				// otherwise the marker value or a missing row leads to switching to the local
				// book, or to downloading it when its folder is absent.
				if (contents != null && !contents.equals("选书码")) {
					index = 0;
					showTranslation = false;
					playCurrent();
				} else {
					if (FileUtils.bookExists(context, code)) {
						listener.onSwitchBook(code);
					} else {
						listener.onWebServiceCode(code);
					}
				}
			}
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Steps the code down, not below 0, and handles it like a fresh scan; at 0 the repeated code 0
	 * does nothing.
	 */
	public void previous() {
		if (currentCode - 1 >= 0) {
			currentCode--;
		}
		handleCode(currentCode);
	}

	public void next() {
		// Stays at 65535 at the top, so the same code is handled again.
		if (currentCode + 1 <= 65535) {
			currentCode++;
		}
		handleCode(currentCode);
	}

	public void replay() {
		handleCode(currentCode);
	}

	/**
	 * Moves to the next item of the active list; with 3 items and index 2, index becomes 3 and
	 * onNoNext fires.
	 */
	public void advance() {
		index++;
		List dataList = null;
		if (showTranslation) {
			dataList = translationItems;
		} else {
			dataList = contentItems;
		}
		if (dataList.size() > index) {
			playCurrent();
		} else {
			listener.onNoNext();
		}
	}

}
