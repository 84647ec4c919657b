/* The web note editor: makes the page body editable, runs the toolbar's commands on it and tells the app (window.HtmlEditor) which formats are active at the caret and when to show the keyboard. */
var mx_editor = {
    blockCommands: {h1: 'H1', h2: 'H2'},
    stateCommands: ['bold', 'italic', 'underline', 'strikeThrough', 'insertUnorderedList',
        'insertOrderedList', 'justifyLeft', 'justifyCenter', 'justifyRight', 'justifyFull'],

    init: function () {
        var body = document.body;
        if (!body) {
            return;
        }
        body.setAttribute('contenteditable', 'true');
        document.addEventListener('selectionchange', mx_editor.reportStatus);
        body.addEventListener('keyup', mx_editor.reportStatus);
        body.addEventListener('focus', function () {
            window.HtmlEditor.showIME(true);
        });
        body.addEventListener('blur', function () {
            window.HtmlEditor.showIME(false);
        });
    },

    /* h1 and h2 toggle a heading block; every other name goes to document.execCommand. */
    execCommand: function (command, value) {
        var block = mx_editor.blockCommands[command];
        if (block) {
            var current = document.queryCommandValue('formatBlock');
            var on = current && current.toUpperCase() === block;
            document.execCommand('formatBlock', false, on ? '<P>' : '<' + block + '>');
        } else if (command === 'insertHtml' || command === 'insertHTML') {
            document.execCommand('insertHTML', false, value);
        } else {
            document.execCommand(command, false, value === undefined ? null : value);
        }
        mx_editor.reportStatus();
    },

    /* Active formats as a comma-separated list of command names, and the caret's text offset. */
    reportStatus: function () {
        var active = [];
        for (var i = 0; i < mx_editor.stateCommands.length; i++) {
            var name = mx_editor.stateCommands[i];
            try {
                if (document.queryCommandState(name)) {
                    active.push(name);
                }
            } catch (e) {
            }
        }
        var block = (document.queryCommandValue('formatBlock') || '').toLowerCase();
        if (block === 'h1' || block === 'h2') {
            active.push(block);
        }
        var offset = 0;
        var selection = window.getSelection();
        if (selection && selection.rangeCount > 0) {
            var range = selection.getRangeAt(0).cloneRange();
            range.selectNodeContents(document.body);
            range.setEnd(selection.getRangeAt(0).endContainer, selection.getRangeAt(0).endOffset);
            offset = range.toString().length;
        }
        window.HtmlEditor.updateButtonStatus(active.join(','), offset);
    }
};
