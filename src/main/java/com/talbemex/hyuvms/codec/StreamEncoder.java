package com.talbemex.hyuvms.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 按行将字节流编码输出的字符编码器基类
 */
public abstract class StreamEncoder {
    /**
     * 编码输出使用的打印流
     */
    protected PrintStream out;

    /**
     * 从输入流中循环读取数据
     *
     * @param stream 输入流
     * @param buffer 被写入的字节数组
     * @return 读取的大小
     * @throws IOException
     */
    protected int readBytes(InputStream stream, byte[] buffer) throws IOException {
        int index;

        readLoop:
        {
            int value;

            for (index = 0; index < buffer.length; ++index) {
                value = stream.read();

                if (value != -1) {
                    buffer[index] = (byte) value;
                } else {
                    break readLoop;
                }
            }

            index = buffer.length;
        }

        return index;
    }

    /**
     * 由子类实现，表示每个编码单元包含的字节数
     */
    protected abstract int bytesPerAtom();

    /**
     * 对inPtr的值做编码
     *
     * @param inPtr 被编码的数据
     * @return 编码后的数据
     */
    public String encode(byte[] inPtr) {
        // 定义一个新的字节输出缓存
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        // 将被编码的数组丢进去
        ByteArrayInputStream inBuffer = new ByteArrayInputStream(inPtr);

        // 将被编码的数据读取编码到缓存，并返回编码过的字符串
        try {
            this.encodeStream(inBuffer, outBuffer);
            return outBuffer.toString("8859_1");
        } catch (Exception e) {
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    /**
     * 编码，将inStream读取编码到outStream
     *
     * @param inStream 输入流
     * @param outStream 输出流
     */
    public void encodeStream(InputStream inStream, OutputStream outStream) throws IOException {
        byte[] buffer = new byte[this.bytesPerLine()];

        this.writePrefix(outStream); // 写入编码前缀

        while (true) {
            int length = this.readBytes(inStream, buffer);
            if (length == 0) {
                break;
            }

            this.writeLinePrefix(outStream, length);

            for (int offset = 0; offset < length; offset += this.bytesPerAtom()) {
                if (offset + this.bytesPerAtom() <= length) {
                    this.encodeAtom(outStream, buffer, offset, this.bytesPerAtom());
                } else {
                    this.encodeAtom(outStream, buffer, offset, length - offset);
                }
            }

            // 读取不足一行说明数据已结束
            if (length < this.bytesPerLine()) {
                break;
            }

            this.writeLineEnd(outStream); // 行结束
        }

        this.writeSuffix(outStream); // 写入编码结尾后缀
    }

    /**
     * 处理编码首部前缀
     *
     * @param stream 输出流
     * @throws IOException 异常输出
     */
    protected void writePrefix(OutputStream stream) throws IOException {
        this.out = new PrintStream(stream);
    }

    /**
     * 处理编码行前缀
     *
     * @param stream 输出流
     * @param length 长度
     * @throws IOException 异常输出
     */
    protected void writeLinePrefix(OutputStream stream, int length) throws IOException {
    }

    /**
     * 编码一个单元的数据
     *
     * @param outStream 输出流
     * @param data 被编码的数组
     * @param offset 偏移量
     * @param length 长度
     * @throws IOException 异常输出
     */
    protected abstract void encodeAtom(OutputStream outStream, byte[] data, int offset, int length) throws IOException;

    /**
     * 每行编码的字节数
     *
     * @return 每行的字节数
     */
    protected abstract int bytesPerLine();

    /**
     * 处理编码尾缀
     *
     * @param stream 输出流
     * @throws IOException 异常输出
     */
    protected void writeSuffix(OutputStream stream) throws IOException {
    }

    /**
     * 处理编码行结束
     *
     * @param stream 输出流
     * @throws IOException 异常输出
     */
    protected void writeLineEnd(OutputStream stream) throws IOException {
        this.out.println();
    }
}
