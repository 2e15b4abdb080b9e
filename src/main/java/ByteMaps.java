final class ByteMaps {
	// mu-law byte to 8-bit sample, as GameUtil.translateBytes reads it
	static byte[] translation = ServerConnection.buildTable(5438);
}
