// Stand-in for the UMeng update SDK: the description of an available update (never filled).
package com.umeng.update;

public class UpdateResponse {
}
