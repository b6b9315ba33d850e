package hik.pm.player.core.record;

import java.io.File;

/**
 * 录像相关回调
 *
 */

public interface RecordListener {

    /**
     * 录像过程中空间不足及文件分段的回调
     *
     */
    interface SegmentListener {
        /**
         * 可用空间不足时回调
         */
        void onLowSpace();

        /**
         * 录像文件大小达到单个文件阈值之后调用，得到一个新的文件路径用于切换录像文件
         *
         * @return 返回后续存储的文件的路径
         */
        String getNextPath();
    }

    /**
     * 文件保存完毕回调
     *
     */
    interface FileCallback {
        /**
         * 文件保存完毕
         */
        void onFileSaved(File file);
    }
}
