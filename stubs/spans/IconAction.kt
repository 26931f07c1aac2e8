// Stand-in for emoji2's EmojiSpan factory, which EditorCallbacks' span role requires to be set.
package spans

class IconAction
