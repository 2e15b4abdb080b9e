final class ChatMessages {

   static int messageCount = 0;
   static int queueSize = 0;
   static int[] sizeTable = null;


   static CacheEntry messageBuffer = null;
   static int[] indexBuffer;

   static final void drawProgress(int check, String message, int percent) {
      try {
         Display.loadingScreen.drawMessage(new StringBuffer(String.valueOf(message)).append(Labels.progressText).append(" - ").append(percent).append("%").toString(), (byte) -50, Styles.defaultStyle);
         // Checks below 74 recurse once, with a check that passes and a null message.
         // String.valueOf turns that into the text "null".
         if(check < 74) {
            drawProgress(101, null, -54);
         }

         messageCount++;
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, "aa.A(" + check + ',' + (message != null?"{...}":"null") + ',' + percent + ')');
      }
   }
}
