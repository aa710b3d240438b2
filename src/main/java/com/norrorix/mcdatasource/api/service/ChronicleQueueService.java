package com.norrorix.mcdatasource.api.service;

import net.openhft.chronicle.bytes.MethodReader;
import net.openhft.chronicle.core.Jvm;
import net.openhft.chronicle.queue.ChronicleQueue;
import net.openhft.chronicle.queue.impl.single.SingleChronicleQueueBuilder;

/** Opens the Chronicle queues that join a client and its command program, and reads and writes them. */
public final class ChronicleQueueService {

  private ChronicleQueueService() {
  }

  public static ChronicleQueue getSingleChronicleQueueBuilderServer(String path) {
    // Opening the same path in both JVMs gives the same queue files.
    return SingleChronicleQueueBuilder.binary(path).build();
  }

  /** Each call on the returned object is written to the queue as one message. */
  public static <T> T getChronicleQueueInterface(ChronicleQueue queue, Class<T> type) {
    // Calls made on the result are not answered; replies come only on the other queue.
    return queue.acquireAppender().methodWriter(type);
  }

  /** A named tailer, so that each side reads from where it left off, calling handler per message. */
  public static MethodReader buildMethodReader(ChronicleQueue queue, String name, Object handler) {
    return queue.createTailer(name).methodReader(handler);
  }

  /** Waits until one message has been read. */
  public static void wattingRead(MethodReader methodReader) {
    // Polls with 1 ms pauses and has no timeout: it waits forever if no message comes.
    while (!methodReader.readOne()) {
      Jvm.pause(1);
    }
  }
}
