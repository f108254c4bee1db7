package com.ixredor.smartaudioguide.a;

public interface ZipProgressListener {
	
	// arg 为本次写入的字节数；type 为 1 表示解压中，2 表示解压完成
	public void onProgress(int arg, int type);

}
