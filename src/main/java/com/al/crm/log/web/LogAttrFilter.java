/*
 * A servlet filter that puts a fresh random UUID into the thread's log attributes as the
 * interaction id for each request, then passes the request down the chain. Init and destroy do
 * nothing.
 */
package com.al.crm.log.web;

import com.al.crm.log.LogThreadLocalAttrHolder;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 日志属性Filter，为每个请求生成新的interaction id，并将其放置到日志线程变量中
 *
 */
public class LogAttrFilter implements Filter {
    public void destroy() {

    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {

        // The UUID object itself is stored, not its string form. It is set before chain.doFilter
        // so that all downstream code on this thread sees it.
        LogThreadLocalAttrHolder.putAttr(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME, UUID.randomUUID());
        chain.doFilter(request, response);
    }

    public void init(FilterConfig filterConfig) throws ServletException {

    }
}
