/**
 * Base for sample sinks with child sinks: writeSamples passes int samples to writeBuffered while
 * the volatile buffered flag is set, which the constructor does, and otherwise only skips count
 * samples.
 */
abstract class StreamSink extends Linkable {

   int priorityLevel;
   BufferHolder sink;
   StreamSink next;


   volatile boolean buffered;

   abstract StreamSink nextChild();

   abstract StreamSink firstChild();

   final void writeSamples(int[] data, int offset, int count) {
      if (buffered) {
         writeBuffered(data, offset, count);
      } else {
         skip(count);
      }

   }

   abstract void writeBuffered(int[] data, int offset, int count);

   abstract void skip(int count);

   abstract int getIndex();

   int getMask() {
      return 255;
   }

   public StreamSink() {
      buffered = true;
   }
}
