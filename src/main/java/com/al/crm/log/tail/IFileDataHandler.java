/*
 * Callback that receives each batch of lines read by a file tailer.
 */
package com.al.crm.log.tail;

import java.util.List;

public interface IFileDataHandler {

	void handle(List<String> lines);

}
