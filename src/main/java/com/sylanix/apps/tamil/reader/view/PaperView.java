/*
 * Custom view that draws one page. A caller stores the rendering engine, the page data and the
 * page counters, and onDraw passes them all to the engine together with the canvas. Nothing is
 * drawn until a page is set.
 */
package com.sylanix.apps.tamil.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.sylanix.apps.tamil.reader.data.PageVO;
import com.sylanix.apps.tamil.reader.engine.PageRenderingEngine;

public class PaperView extends View {

    private PageRenderingEngine renderingEngine;
    private PageVO pageVO;
    private int totalPages;
    private int currentPage;

    public PaperView(Context context) {
        super(context);

    }

    public PaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageRenderingEngine getRenderingEngine() {
        return renderingEngine;
    }

    public void setRenderingEngine(PageRenderingEngine renderingEngine) {
        this.renderingEngine = renderingEngine;
    }

    public PageVO getPageVO() {
        return pageVO;
    }

    /**
     * Setting a page does not trigger a redraw by itself; the new page appears only on the next
     * onDraw, for example after invalidate().
     */
    public void setPageVO(PageVO pageVO) {
        this.pageVO = pageVO;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The engine is used only once a page is present, so it must be set before or together
        // with the page.
        if (pageVO != null) {
            renderingEngine.renderPage(pageVO, canvas, getContext(), totalPages, currentPage);
        }
    }
}
