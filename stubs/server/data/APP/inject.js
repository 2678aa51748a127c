if (document.getElementById('side')) { NativeInterface.onChatScreen(); } else { NativeInterface.onQrScreen(); }
