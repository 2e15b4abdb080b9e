/*
 * Mixes audio streams into an int buffer of 256 frames and keeps the output's queued level near a
 * target, paced by a monotonic clock. update drives it: it advances the streams by elapsed time
 * through consume, then tops up the output through mixInto, which clears the buffer, rebuilds
 * eight priority queues of StreamSink nodes from source whenever its frame budget runs out, and
 * lets source write the samples. open creates a player and places it in a worker slot of the
 * shared ByteCodec.pendingTask; close removes it, stops that task once both slots are empty, and
 * marks the player released so later updates return at once.
 */
import java.awt.Component;
import java.net.URL;

class SoundPlayer {

   private boolean released = false;
   /**
    * Root of the stream tree: mixInto enqueues it with its own mask as priority and writes samples
    * through it, and consume skips it forward.
    */
   private StreamSink source;
   /**
    * tails[i] and queues[i] are the last and first nodes of the list linked through next for
    * priority band i; both arrays have 8 entries, 32 priority levels each.
    */
   private StreamSink[] tails;
   private StreamSink[] queues;
   /**
    * offsetBase plus bias is the level update aims to keep queued.
    */
   private int offsetBase;
   int level;
   private int lastLevel;
   /**
    * carry and pending hold the largest level drop seen in the previous and the current check
    * window of 2000.
    */
   private int carry;
   private int pending;
   /**
    * Frames mixInto may still produce before it rebuilds the queues; a refill adds sampleRate >>
    * 4.
    */
   private int budget;
   /**
    * Clock time up to which the streams have been advanced.
    */
   private long lastTick;
   /**
    * mixInto stops walking the queues once the nodes' getIndex results add up to this many.
    */
   private int sampleLimit = 32;
   int bias;
   int buffer[];
   private boolean dirty;
   private long nextCheck;
   /**
    * Nonzero while update is waiting after a failure or an idle window; update returns early until
    * the clock passes it.
    */
   private long deadline;

   /**
    * reset, attachTo, tick and setLevel only count calls in this class, and this returns the
    * stored level, which update treats as the current queued level.
    */
   int getLevel() throws Exception {
      try {
         ++getLevelCalls;
         return this.level;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.C(").append(')').toString());
      }
   }

   private void mixInto(int[] samples, int count) {
      int clearLength = count;
      // Stereo samples are interleaved, so twice count ints are cleared.
      if(BitMath.stereo) {
         clearLength <<= 1;
      }

      ArrayOps.fillZero(samples, 0, clearLength);
      this.budget -= count;

      // At 22050 Hz a refill is 1378 frames, so with 256-frame calls the queues are rebuilt about
      // every sixth call.
      if(this.source != null && this.budget <= 0) {
         this.budget += WidgetManager.sampleRate >> 4;
         PacketWriter.drainQueue(this.source, false);

         this.enqueue(this.source.getMask(), -3200, this.source);
         int mixed = 0;
         // Bits 0..7 mark queues that may still hold nodes. Pass runs from 7 down to 0 at depth
         // limit 0, then goes negative, where pass & 3 picks queue 0..3 and -(pass >> 2) raises
         // the limit once every four passes; pass -1 gives queue 3 at limit 1.
         int pendingQueues = 255;
         int pass = 7;
         mixLoop:
         while(pendingQueues != 0) {
            int queueIndex;
            int depthLimit;
            if(pass < 0) {
               queueIndex = pass & 3;
               depthLimit = -(pass >> 2);
            } else {
               queueIndex = pass;
               depthLimit = 0;
            }

            // 286331153 is 0x11111111, so bits holds queueIndex and queueIndex + 4: after queue i
            // the loop also visits queue i + 4 with a depth limit one higher, so pass 3 visits
            // queue 3 at limit 0, then queue 7 at limit 1.
            for(int bits = pendingQueues >>> queueIndex & 286331153; bits != 0; bits >>>= 4) {
               if((bits & 1) != 0) {
                  pendingQueues &= ~(1 << queueIndex);
                  StreamSink previous = null;
                  StreamSink node = this.queues[queueIndex];

                  while(node != null) {
                     BufferHolder sink = node.sink;
                     if(sink != null && sink.index > depthLimit) {
                        // not ready at this depth: keep it queued for a later pass
                        pendingQueues |= 1 << queueIndex;
                        previous = node;
                        node = node.next;
                        continue;
                     }

                     node.buffered = true;
                     // The amount from getIndex counts toward sampleLimit and raises the sink's
                     // index, so a sink that has already produced much waits for later, deeper
                     // passes.
                     int produced = node.getIndex();
                     mixed += produced;
                     if(sink != null) {
                        sink.index += produced;
                     }

                     if(mixed >= this.sampleLimit) {
                        break mixLoop;
                     }

                     StreamSink child = node.firstChild();
                     if(child != null) {
                        int priority = node.priorityLevel;
                        for(; child != null; child = node.nextChild()) {
                           // A child's priority is the parent's scaled by the child's mask out of
                           // 256; parent 200 and mask 128 give 100, which lands in queue 3.
                           this.enqueue(priority * child.getMask() >> 8, -3200, child);
                        }
                     }

                     // Unlinks node while previous stays in place; if node was last, previous
                     // becomes the tail.
                     StreamSink following = node.next;
                     node.next = null;
                     if(previous == null) {
                        this.queues[queueIndex] = following;
                     } else {
                        previous.next = following;
                     }

                     if(following == null) {
                        this.tails[queueIndex] = previous;
                     }

                     node = following;
                  }
               }

               queueIndex += 4;
               depthLimit++;
            }

            pass--;
         }

         // Every queue is emptied and each node's next is cleared, so nodes left over when
         // sampleLimit stopped the walk start the next rebuild unlinked.
         for(int queueIndex = 0; queueIndex < 8; queueIndex++) {
            StreamSink node = this.queues[queueIndex];
            this.tails[queueIndex] = null;
            this.queues[queueIndex] = null;
            StreamSink following;
            for(; node != null; node = following) {
               following = node.next;
               node.next = null;
            }
         }
      }

      if(this.budget < 0) {
         this.budget = 0;
      }

      if(this.source != null) {
         this.source.writeBuffered(samples, 0, count);
      }

      // Mixing counts as advancing the streams, so update's clock-driven catch-up starts from
      // here.
      this.lastTick = ClockSource.getMonotonicTime(-17978);
   }

   final synchronized void setSource(StreamSink source, int guard) {
      try {
         this.source = source;
         if(guard != 1) {
            this.queues = null;
         }

         ++setSourceCalls;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.J(").append(source != null ? "{...}" : "null").append(',')
               .append(guard).append(')').toString());
      }
   }

   void attachTo(Component component) throws Exception {
      try {
         ++attachCalls;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.B(").append(component != null ? "{...}" : "null").append(')')
               .toString());
      }
   }

   private void consume(int amount, int guard) {
      try {
         ++consumeCalls;
         // budget is reduced by the skipped frames but never goes below zero.
         this.budget -= amount;
         if(this.budget < 0) {
            this.budget = 0;
         }

         if(guard <= 124) {
            this.close(112);
         }

         if(this.source != null) {
            this.source.skip(amount);
         }
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.H(").append(amount).append(',').append(guard).append(')')
               .toString());
      }
   }

   void tick() throws Exception {
      try {
         ++tickCalls;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.A(").append(')').toString());
      }
   }

   static final String lookupLabel(byte guard, Renderable renderable) {
      try {
         if(guard <= 105) {
            crcTable = null;
         }

         ++lookupCalls;
         return ArraySorter.readText(-8523, renderable, 32767);
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.I(").append(guard).append(',')
               .append(renderable != null ? "{...}" : "null").append(')').toString());
      }
   }

   final synchronized void close(int mode) {
      int flowFlag = client.flowFlag;
      try {
         // Two worker slots exist; this player's entry is cleared wherever it appears.
         if(ByteCodec.pendingTask != null) {
            // detach from the shared task; stop it once no slot refers to a player
            boolean allDetached = true;

            for(int slot = 0; slot < 2; ++slot) {
               if(ByteCodec.pendingTask.workers[slot] == this) {
                  ByteCodec.pendingTask.workers[slot] = null;
               }

               if(ByteCodec.pendingTask.workers[slot] != null) {
                  allDetached = false;
               }
            }

            if(allDetached) {
               ByteCodec.pendingTask.stopped = true;
               if(flowFlag != 0) {
                  GameUtil.pollTimer((byte)103, 50L);
               }

               // Polls every 50 ms until the task is no longer running, then drops the shared
               // reference. It waits on this player, so the thread can finish an update of it.
               do {
                  if(!ByteCodec.pendingTask.running) {
                     ByteCodec.pendingTask = null;
                     break;
                  }

                  try {
                     this.wait(50L);
                  } catch(InterruptedException e) {
                  }
               } while(true);
            }
         }

         ++closeCalls;
         // The reset and, unless mode is 50, a final update run before released is set, because
         // update returns at once after that.
         this.reset();
         if(mode != 50) {
            this.update(-40);
         }

         this.released = true;
         // Without a buffer, a later update stops after the clock-driven advance even if released
         // were cleared.
         this.buffer = null;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.K(").append(mode).append(')').toString());
      }
   }

   void reset() {
      try {
         ++resetCalls;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.E(").append(')').toString());
      }
   }

   static int combineFlags(int first, int second) {
      try {
         return first | second;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.G(").append(first).append(',').append(second).append(')')
               .toString());
      }
   }

   private void enqueue(int priority, int guard, StreamSink node) {
      try {
         if(guard != -3200) {
            this.queues = null;
         }

         ++enqueueCalls;
         // The shift count reduces to 5, so priorities 0..255 fall into queues 0..7; priority 100
         // goes to queue 3.
         int queueIndex = priority >> 119559557;
         StreamSink tail = this.tails[queueIndex];
         // The node is appended after the current tail; an empty queue takes it as its head.
         if(tail != null) {
            tail.next = node;
            if(client.flowFlag != 0) {
               this.queues[queueIndex] = node;
            }
         } else {
            this.queues[queueIndex] = node;
         }

         this.tails[queueIndex] = node;
         // mixInto reads priorityLevel to scale the priorities of this node's children.
         node.priorityLevel = priority;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.F(").append(priority).append(',').append(guard).append(',')
               .append(node != null ? "{...}" : "null").append(')').toString());
      }
   }

   final synchronized void update(int guard) {
      int flowFlag = client.flowFlag;
      try {
         ++updateCalls;
         if (this.released)
            return;

         long now = ClockSource.getMonotonicTime(-17978);
         try {
            boolean consumeFirst = false;
            // ~a < ~b means a > b throughout this method. When the clock is more than 500000 ahead
            // of lastTick, lastTick is pulled up so the catch-up loop is bounded.
            if (this.lastTick - -500000L < now) {
               this.lastTick = now + -500000L;
               consumeFirst = flowFlag != 0;
            }

            // Advances the streams 256 frames at a time until lastTick is within 5000 of now; each
            // step adds 256000 / sampleRate, which is 11 at 22050 Hz after integer division.
            while (consumeFirst || ~now < ~(5000L + this.lastTick)) {
               consumeFirst = false;
               this.consume(256, 125);
               this.lastTick += 256000 / WidgetManager.sampleRate;
            }

         } catch (Exception e) {
            // On failure the backlog is dropped instead of retried.
            this.lastTick = now;
         }
         // A player from the fallback in open has no buffer, so only the clock-driven advance runs
         // for it.
         if (buffer == null) {
            return;
         }
         try {
            if (guard > -114)
               level = -30;
            // While deadline lies ahead nothing is mixed; once it passes, the level is pushed
            // again and the wait ends.
            if (this.deadline != 0L) {
               if (~this.deadline < ~now)
                  return;

               setLevel(this.level);
               this.deadline = 0L;
               this.dirty = true;
            }
            int curLevel = getLevel();
            // pending keeps the largest drop in level, lastLevel minus the current level, seen
            // since the last check.
            if (~this.pending > ~(-curLevel + this.lastLevel))
               this.pending = this.lastLevel - curLevel;

            int needed = bias + this.offsetBase;
            // needed plus one 256-frame mix must stay within 16384.
            if (needed + 256 > 16384)
               needed = 16128;

            boolean mixFirst = false;
            // A level too low for needed is raised by 1024 up to 16384, pushed through setLevel,
            // and counted again from zero; if it is still too low, needed becomes level - 256 and
            // offsetBase follows.
            if (this.level < needed + 256) {
               this.level += 1024;
               if (~this.level < -16385)
                  this.level = 16384;

               this.reset();
               setLevel(this.level);
               curLevel = 0;
               this.dirty = true;

               if (~(needed + 256) < ~level) {
                  needed = this.level - 256;
                  this.offsetBase = needed - bias;
                  mixFirst = flowFlag != 0;
               }
            }

            // Mixes 256 frames per step until the counted level reaches needed.
            while (mixFirst || ~curLevel > ~needed) {
               mixFirst = false;
               mixInto(buffer, 256);
               curLevel += 256;
               tick();
            }
            // Every 2000, unless a reset has just set dirty, offsetBase becomes the smaller of the
            // two windows' largest drops; two windows with no drop reset the output and pause
            // mixing for 2000.
            if (~now < ~this.nextCheck) {
               settle: {
                  if (this.dirty) {
                     this.dirty = false;
                     if (flowFlag == 0)
                        break settle;
                  }
                  if (this.pending == 0 && this.carry == 0) {
                     this.reset();
                     this.deadline = 2000L + now;
                     return;
                  }
                  this.offsetBase = Math.min(carry, pending);
                  this.carry = this.pending;
               }
               this.pending = 0;
               this.nextCheck = 2000L + now;
            }
            this.lastLevel = curLevel;
         } catch (Exception e) {
            // Any failure while mixing or setting the level resets the output and waits 2000
            // before the next attempt.
            this.reset();
            this.deadline = now - -2000L;
         }
      } catch (RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.M(").append(guard).append(')').toString());
      }
   }

   void setLevel(int level) throws Exception {
      try {
         ++setLevelCalls;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.D(").append(level).append(')').toString());
      }
   }

   /**
    * Opens a player on the native device when the toolkit has one, else through Java Sound, else a
    * silent one, and puts it in worker slot 0 or 1 of the sound thread (ByteCodec.pendingTask), which
    * the toolkit starts the first time. frames is the bias, the frames kept queued; the line holds
    * 1024 more. Resampler.configure must have set the rate and the stereo flag.
    */
   static final SoundPlayer open(Toolkit toolkit, Component component, int slot, int frames) {
      try {
         SoundPlayer player;
         try {
            player = toolkit.getRenderer((byte)-6) != null ? new ComponentBinding(toolkit, slot) : new SoundOutput();
            // The buffer holds 256 frames, with stereo doubling its length for the interleaved
            // channels.
            player.buffer = new int[256 << (BitMath.stereo ? 1 : 0)];
            player.bias = frames;
            player.level = frames + 1024;
            player.attachTo(component);
            player.setLevel(player.level);
         } catch(Exception e) {
            // No buffer: update only advances the streams by the clock.
            player = new SoundPlayer();
         }

         // The sound thread is created and started only while no task exists, so both players
         // share one thread.
         if(ByteCodec.pendingTask == null) {
            ByteCodec.pendingTask = new BitMath();
            ByteCodec.pendingTask.owner = toolkit;
            toolkit.startThread(10, 0, ByteCodec.pendingTask);
         }

         // A later open with the same slot replaces the reference held there.
         ByteCodec.pendingTask.workers[slot] = player;
         return player;
      } catch(RuntimeException e) {
         throw ErrorReporter.wrap(e, new StringBuffer("n.open(").append(toolkit != null ? "{...}" : "null").append(',')
               .append(component != null ? "{...}" : "null").append(',').append(slot).append(',').append(frames)
               .append(')').toString());
      }
   }

   public SoundPlayer() {
      // Starting lastTick at the current time keeps the first update from treating earlier time as
      // a backlog.
      this.lastTick = ClockSource.getMonotonicTime(-17978);
      this.tails = new StreamSink[8];
      this.pending = 0;
      this.carry = 0;
      this.queues = new StreamSink[8];
      this.lastLevel = 0;
      this.budget = 0;
      this.nextCheck = 0L;
      // dirty starts true, so the first check window only clears it.
      this.dirty = true;
      this.deadline = 0L;
   }

   static String[] messages = new String[]{"Enter number of items to stake and press enter"};
   static String[] names = new String[200];
   static URL baseUrl = null;
   private static long[] crcTable = new long[256];
   static int setLevelCalls;
   static int updateCalls;
   static int resetCalls;
   static int attachCalls;
   static int enqueueCalls;
   static int lookupCalls;
   static int consumeCalls;
   static int getLevelCalls;
   static int closeCalls;
   static int setSourceCalls;
   static int tickCalls;

   // CRC-64 lookup table (reflected ECMA polynomial)
   static {
      // ~index > -257 means index < 256; each entry takes eight steps over its byte, and ~(1L &
      // value) == -2 is true when the low bit is 1, which folds in the polynomial.
      for(int index = 0; ~index > -257; ++index) {
         long value = index;

         for(int bit = 0; bit < 8; ++bit) {
            if(~(1L & value) == -2L) {
               // A long shift keeps the low six bits of its count, so this shifts by one.
               value = value >>> 689945281 ^ -3932672073523589310L;
            } else {
               value >>>= 1;
            }
         }

         crcTable[index] = value;
      }

   }
}
