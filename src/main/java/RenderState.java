/**
 * Static fields shared between classes; PacketWriter.setStream assigns currentSource.
 */
final class RenderState {

	static int[] pixelBuffer;
	static ByteSource currentSource;
	static int generation = 0;
	static int[] indexTable;
	static String[] fileNames;
	static SeqTables currentSurface = null;
}
