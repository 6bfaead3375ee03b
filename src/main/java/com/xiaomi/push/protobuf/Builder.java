/*
 * Protobuf-style message with two booleans and three ints, each paired with a has-flag that its
 * setter sets. mergeFrom reads tags and routes the five varint tags to the setters. It stops on
 * tag 0 or on an unknown field that parseUnknownField rejects. parseFrom runs the base byte-array
 * merge on a fresh instance.
 */
package com.xiaomi.push.protobuf;

import app.ui.CodedReader;
import app.ui.MessageBuilder;

public final class Builder extends MessageBuilder {
   private boolean flag = false;
   private boolean hasFlag;
   private boolean other = false;
   private boolean hasOther;
   private int count = 0;
   private boolean hasCount;
   private int size = 0;
   private boolean hasSize;
   private int limit = 0;
   private boolean hasLimit;
   private int memoizedSize = -1;

   public final Builder mergeFrom(CodedReader reader) {
      while(true) {
         int tag = reader.readTag();
         // Each tag is field number << 3 with wire type 0 (varint), so 8 through 40 are fields 1
         // to 5. For example, bytes 0x18 0x05 give tag 24, which calls setCount(5). A boolean is
         // true for any nonzero varint.
         switch (tag) {
            case 0:
               return this;
            case 8:
               this.setFlag(reader.readRawVarint32() != 0);
               break;
            case 16:
               this.setOther(reader.readRawVarint32() != 0);
               break;
            case 24:
               this.setCount(reader.readRawVarint32());
               break;
            case 32:
               this.setSize(reader.readRawVarint32());
               break;
            case 40:
               this.setLimit(reader.readRawVarint32());
               break;
            default:
               // A false result stops parsing and keeps the fields read so far.
               if (!this.parseUnknownField(reader, tag)) {
                  return this;
               }
         }
      }
   }

   public static Builder parseFrom(byte[] data) {
      return (Builder)(new Builder()).mergeFrom(data);
   }

   public final Builder setCount(int value) {
      this.hasCount = true;
      this.count = value;
      return this;
   }

   public final Builder setFlag(boolean value) {
      this.hasFlag = true;
      this.flag = value;
      return this;
   }

   @Override
   public final MessageBuilder mergeFromReader(CodedReader reader) {
      return this.mergeFrom(reader);
   }

   public final boolean getFlag() {
      return this.flag;
   }

   public final Builder setSize(int value) {
      this.hasSize = true;
      this.size = value;
      return this;
   }

   public final Builder setOther(boolean value) {
      this.hasOther = true;
      this.other = value;
      return this;
   }

   public final boolean getHasFlag() {
      return this.hasFlag;
   }

   public final Builder setLimit(int value) {
      this.hasLimit = true;
      this.limit = value;
      return this;
   }

   public final boolean getOther() {
      return this.other;
   }

   public final boolean getHasOther() {
      return this.hasOther;
   }
}
