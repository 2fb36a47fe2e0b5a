// Highlights and notes of a card page (see customWebView/CustomWebView.java, interface "TextSelection").
// A mark is [start, end, type, id]; start and end count the characters of the card's text (#font)
// leaving out white space, so re-formatted HTML keeps them. Shown as <span class="type" data-id="id">.
(function () {
    var A = window.TextSelection, F = document.getElementById('font'), orig = F.innerHTML,
        cardId = 0, cache = {}, last = null;

    function pos(node, offset) {
        var r = document.createRange();
        r.setStart(F, 0);
        r.setEnd(node, offset);
        return r.toString().replace(/\s/g, '').length;
    }

    function show(marks) {
        JSON.parse(marks).forEach(function (m) {
            var c = 0, w = document.createTreeWalker(F, NodeFilter.SHOW_TEXT), texts = [], t;
            while ((t = w.nextNode())) texts.push(t);
            texts.forEach(function (t) {
                var d = t.data, a = -1, b = -1, s, x;
                for (var i = 0; i < d.length; i++) if (/\S/.test(d[i])) {
                    if (c >= m[0] && c < m[1]) { if (a < 0) a = i; b = i + 1; }
                    c++;
                }
                if (a < 0) return;
                x = t.splitText(a);
                x.splitText(b - a);
                s = document.createElement('span');
                s.className = m[2];
                s.setAttribute('data-id', m[3]);
                x.parentNode.replaceChild(s, x);
                s.appendChild(x);
            });
        });
    }

    window.onerror = function (msg) { A.jsError(String(msg)); };

    // Kept after the selection collapses, for getSelectedText and recordHighlights
    document.addEventListener('selectionchange', function () {
        var sel = getSelection(), r = sel.rangeCount && sel.getRangeAt(0);
        if (!r || r.collapsed) return;
        last = F.contains(r.commonAncestorContainer) ?
            {start: pos(r.startContainer, r.startOffset), end: pos(r.endContainer, r.endOffset), text: sel.toString()} : null;
        A.selectionChanged('', sel.toString(), !last, !!last && last.start < last.end, !!last && last.start < last.end);
    });

    // A tap on a note opens it; a tap on a mark removes it
    document.addEventListener('click', function (e) {
        var s = e.target.closest('.note, .mark');
        if (!s) return;
        if (s.className == 'note') A.getNotesFound([s.getAttribute('data-id')]);
        else A.deleteMark(cardId, s.getAttribute('data-id'), 'mark');
    });

    window.android = window.android || {};
    android.selection = {
        setCardId: function (id) { cardId = +id; },
        htmlCleanup: function (id) { A.getHtmlCleanup(+id, orig); },
        loadHighlights: show,
        reloadHTML: function (id, html, marks) {
            F.innerHTML = orig = html;
            [].forEach.call(F.getElementsByTagName('td'), function (td) { td.style.color = F.color; });
            show(marks);
        },
        getSelectedText: function (cacheName) {
            cache[cacheName || 'noteIndexCache'] = last;
            A.getSelectedText(last ? last.text : '');
        },
        // Reports the cached (else the last) selection as a new mark of the type; noteId for a note
        recordHighlights: function (id, type, annotationId, marks, cacheName, noteId) {
            if (type == 'note' && !+annotationId) return; // a note added without a selection has no highlight
            var r = cache[cacheName] || last;
            delete cache[cacheName];
            if (r && r.start < r.end) A.insertMark(+id || cardId, r.start, r.end, type, Date.now() / 1000 | 0, +noteId || 0);
        },
        deleteNote: function (id, annotationId) { if (+annotationId) A.deleteMark(+id || cardId, '' + annotationId, 'note'); }
    };
})();
