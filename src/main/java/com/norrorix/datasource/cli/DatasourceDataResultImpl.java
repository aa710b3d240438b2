/*
 * Collects callbacks that a MethodReader decodes from a Chronicle queue and turns them into an
 * RsResult. Each callback only overwrites a field: the result code, the heading, the current row,
 * or the begin and end flags. getResult drives the reader through
 * ChronicleQueueService.wattingRead, so each field holds whatever the last read message set.
 * Because currentData is replaced on every row message, each row has to be taken by next() before
 * the following read.
 */
package com.norrorix.datasource.cli;

import com.norrorix.mcdatasource.api.exception.McDatasourceException;
import com.norrorix.mcdatasource.api.model.RSMetaData;
import com.norrorix.mcdatasource.api.service.ChronicleQueueService;
import com.norrorix.mcdatasource.api.service.DatasourceDataResult;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.openhft.chronicle.bytes.MethodReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasourceDataResultImpl implements DatasourceDataResult {

  private static final Logger log = LoggerFactory.getLogger(DatasourceDataResultImpl.class);

  private MethodReader methodReader;

  private Object[] currentData;

  private String commandResultCode;

  private RSMetaData[] headering;

  /**
   * Set by processEnd and cleared by processBegin; while it is true the iterator reports no more
   * rows.
   */
  private boolean end=false;

  private boolean begin=false;

  @Override
  public void processDbData(Object[] data) {
    currentData = data;
  }

  public void setMethodReader(MethodReader methodReader) {
    this.methodReader = methodReader;
  }

  public String getCommandResultCode() {
    return commandResultCode;
  }

  public RSMetaData[] getHeadering() {
    return headering;
  }

  public boolean isEnd() {
    return end;
  }

  @Override
  public void processRSHeading(RSMetaData[] headering) {
    this.headering = headering;
  }

  @Override
  public void processEnd() {
    begin=false;
    end = true;
  }

  /**
   * Reads two queue messages before capturing headering, so the heading has to be among them; row
   * messages are then read lazily, one per hasNext after a taken row.
   */
  public RsResult getResult(final DatasourceDataResultImpl ddri) {
    ChronicleQueueService.wattingRead(methodReader);
    ChronicleQueueService.wattingRead(methodReader);
    return new RsResult(headering, new Iterator<Object[]>() {
      // hasNext() reads the next queue message only once next() has taken the current row, so it
      // may be called any number of times, and next() returns each row once.
      private boolean taken = true;

      @Override
      public boolean hasNext() {
        if (taken && !end) {
          // 读取下一条消息，非200结果码视为查询失败
          ChronicleQueueService.wattingRead(methodReader);
          taken = false;
          if (!"200".equalsIgnoreCase(commandResultCode)) {
            throw new McDatasourceException(commandResultCode);
          }
        }
        // Once processEnd has run, hasNext stays false and no further message is read.
        return !end;
      }

      @Override
      public Object[] next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        taken = true;
        return currentData;
      }
    });
  }


  @Override
  public void processCommandResultCode(String code) {
    commandResultCode = code;
  }

  @Override
  public void processBegin() {
    begin=true;
    end=false;
  }
}
